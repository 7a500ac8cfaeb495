/*
 * Full-screen dialog that shows a list of EntitySchema records in a RecyclerView with selection
 * enabled. The constructor stores the list and calls showListForSelection. That method converts
 * each record into a DefaultListItemViewHolder schema through getMixedDataFromEntityList and
 * getListItemHolderSchema, wraps the rows in a MixedDataListSchema, and attaches a
 * MixedListAdapter. The close icon and onClick both just dismiss the dialog.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class EntityListDialog extends Dialog implements View.OnClickListener {

    ImageView mCloseButton;
    private String mTitle;
    private MixedDataListSchema mMixedDataList;
    private List<EntitySchema> mEntityList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mAdapter;
    private RecyclerView mListView;

    public EntityListDialog(@NonNull Context context, String title, List<EntitySchema> dataList) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.entity_list_dialog_layout);

        mCloseButton = findViewById(R.id.button_cross);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // MATCH_PARENT in both directions makes the dialog fill the screen instead of wrapping the
        // list.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTitle = title;
        // Must be assigned before showListForSelection runs, because getMixedDataFromEntityList
        // reads this field for backingData.
        mEntityList = dataList;
        showListForSelection();
    }

    private void showListForSelection() {
        mListView = findViewById(R.id.listView);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);

        mMixedDataList = getMixedDataFromEntityList(mEntityList);
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
        mAdapter.enableSelection(true);
        mListView.swapAdapter(mAdapter, false);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    private MixedDataListSchema getMixedDataFromEntityList(List<EntitySchema> entities) {
        MixedDataListSchema mixedData = new MixedDataListSchema();

        // The wrapper's own id, type, title and click target are set to empty strings rather than
        // left null. backingData keeps the original list alongside the converted rows.
        mixedData.id = "";
        mixedData.type = "";
        mixedData.title = "";
        mixedData.clickUri = "";
        mixedData.backingData = mEntityList;
        mixedData.dataList = new ArrayList<>();

        // A null list skips the loop and returns a wrapper with an empty dataList.
        if (entities == null) return mixedData;

        for (EntitySchema e : entities) {
            ViewHolderBaseSchema data = getListItemHolderSchema(e);
            mixedData.dataList.add(data);
        }

        return mixedData;
    }

    /**
     * Maps one entity to a list row. The name becomes the title and the subtitle is copied across.
     * The icon is resolved from smallImageUri with the fixed category "user", whatever the
     * entityType is. The entity itself goes into backingData, and type is set to the view holder's
     * simple class name.
     */
    public static ViewHolderBaseSchema getListItemHolderSchema(EntitySchema entity) {

        DefaultListItemViewHolder.HolderSchema item = new DefaultListItemViewHolder.HolderSchema();

        item.type = DefaultListItemViewHolder.class.getSimpleName();
        item.title = entity.entityName;
        item.subTitle = entity.subtitle;
        item.imageUri = Utils.getEntityIcon("user", entity.smallImageUri);
        item.backingData = entity;
        return item;
    }

    /**
     * Plain data holder for one row; within this class only entityName, subtitle and smallImageUri
     * are read from it.
     */
    public static class EntitySchema {
        public String entityId;
        public String entityName;
        public String entityType;
        public String subtitle;
        public String smallImageUri;
    }
}
