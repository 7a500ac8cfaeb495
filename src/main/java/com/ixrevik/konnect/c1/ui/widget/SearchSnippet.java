/*
 * Shows text in which each brace-wrapped span is displayed bold with its braces removed. For
 * example, "find {cat} here" displays as "find cat here" with "cat" bold. Text without such spans,
 * or empty text, passes through unchanged.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSnippet extends TextView {
    /**
     * Matches a brace pair holding at least one non-brace character, so "{}" is left as typed.
     */
    private static final Pattern PATTERN_SEARCH_TERM = Pattern.compile("(\\{[^\\}]+\\})", Pattern.DOTALL);
    public SearchSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null or empty value skips span processing and goes straight to the base class.
        if(!TextUtils.isEmpty(text)) {
            Matcher m = PATTERN_SEARCH_TERM.matcher(text);
            CharSequence out;
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            List<String> list = new ArrayList<>();
            while (m.find()) {
                list.add(m.group(1));
            }

            // Bold each {term} and strip its surrounding braces
            for(String data : list)
            {
                // Each term is located in the current builder text. Earlier terms have already
                // lost their braces by this point, so the search lands on the unprocessed
                // occurrence.
                int start = sb.toString().indexOf(data);
                int end = start + data.length();
                sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, 0);
                // The closing brace is removed before the opening one so that start stays valid.
                // For "{cat}" at 0..5, index 4 goes first, then index 0, leaving "cat" bold over
                // 0..3.
                sb.delete(end-1, end);
                sb.delete(start, start + 1);
            }
            out = sb;
            text = out;
        }
        super.setText(text, type);
    }
}
