package com.ixrevik.konnect.c1.activities.fee;

import static com.ixrevik.konnect.c1.Screens.menu;
import static com.ixrevik.konnect.c1.Screens.texts;
import static com.ixrevik.konnect.c1.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrevik.konnect.c1.AppHost;
import com.ixrevik.konnect.c1.AppTestRunner;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.fee.fee_item_review.FeeItemReviewActivity;
import com.ixrevik.konnect.c1.activities.fee.fee_line_item.FeeLineItemActivity;
import com.ixrevik.konnect.c1.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import com.ixrevik.konnect.c1.Screens;
import java.util.Arrays;

/**
 * The bill line editor and the bill review: nothing in the app starts them, so they are opened on their own
 * (from the signed-in user's dashboard) with the extras they read, and answer their caller with a result.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class FeeOrphanScreensTest {

    private static Activity openWithExtras(Class<? extends Activity> screen, Intent extras) throws Exception {
        Activity dashboard = Screens.signInAndLaunch(new FeeWorld().adminEmail);
        dashboard.startActivity(extras.setClass(dashboard, screen));
        return AppHost.follow(dashboard);
    }

    @Test
    public void lineItemEditorEditsTheItemItWasGivenAndAnswersItsCaller() throws Exception {
        Activity line = openWithExtras(FeeLineItemActivity.class,
                new Intent().putExtra("description", "Bus fee").putExtra("amount", "750"));
        EditText description = line.findViewById(R.id.item_text);
        EditText amount = line.findViewById(R.id.amount_value);
        TextView total = line.findViewById(R.id.total_value);
        assertEquals("Edit item", ((AppCompatActivity) line).getSupportActionBar().getTitle());
        assertEquals("Bus fee", description.getText().toString());
        assertEquals("750", amount.getText().toString());
        assertEquals(Utils.getStringFromAmount(750L), total.getText().toString());

        amount.setText("99999999999999999999");
        assertEquals("Amount is too large", amount.getError().toString());
        amount.setText("900");
        assertEquals(Utils.getStringFromAmount(900L), total.getText().toString());
        description.setText("Bu");
        menu(line, R.id.create_menu);
        assertEquals("Text needs to be atleast 3 characters", description.getError().toString());
        assertFalse(line.isFinishing());

        description.setText("Bus fee (term 2)");
        menu(line, R.id.create_menu);
        assertTrue(line.isFinishing());
        assertEquals(101, shadowOf(line).getResultCode());
        Intent result = shadowOf(line).getResultIntent();
        assertEquals("Bus fee (term 2)", result.getStringExtra("description"));
        assertEquals(900L, result.getLongExtra("amount", 0));
        assertEquals(900L, result.getLongExtra("total", 0));
    }

    @Test
    public void billReviewShowsTheBillItWasGivenAndAnswersItsCaller() throws Exception {
        Activity review = openWithExtras(FeeItemReviewActivity.class, new Intent()
                .putExtra("title", "Term fee").putExtra("subTitle", "Asha Rao").putExtra("total", "5250")
                .putExtra("billItemsCount", "2").putExtra("itemDesc1", "Tuition").putExtra("value1", "5000")
                .putExtra("itemDesc2", "Late fee").putExtra("value2", "250").putExtra("op", "send")
                .putExtra("date", "17/12/2026").putExtra("paidBy", "byCash"));

        waitForText(review, "Late fee");
        assertEquals("Term fee", ((AppCompatActivity) review).getSupportActionBar().getTitle());
        assertEquals("Asha Rao", ((AppCompatActivity) review).getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList(Utils.getStringFromAmount(5250L), "Paid On : 17/12/2026", "SEND", "Summary",
                "Description", "Amount", "Tuition", Utils.getStringFromAmount(5000L), "Late fee",
                Utils.getStringFromAmount(250L), Utils.getStringFromAmount(5250L), "Already Paid",
                "Cash", "Cheque", "Card", "None"), texts(review.findViewById(R.id.main_fragment)));
        assertTrue(((RadioButton) waitForText(review, "Cash")).isChecked());

        menu(review, R.id.menu_edit);
        assertTrue(review.isFinishing());
        assertEquals(101, shadowOf(review).getResultCode());
        assertEquals("byCash", shadowOf(review).getResultIntent().getStringExtra("paidBy"));
    }
}
