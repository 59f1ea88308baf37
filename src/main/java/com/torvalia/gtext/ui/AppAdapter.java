package com.torvalia.gtext.ui;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvalia.gtext.R;
import com.torvalia.gtext.data.AppRule;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * 应用列表适配器，用于在 RecyclerView 中显示已配置替换规则的应用列表。
 */
public final class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so getItemCount and binding always read the list as it is at
     * that moment.
     */
    private final List<AppRule> appRules;
    private final Function1<? super AppRule, Unit> onItemClick;
    private final Function1<? super AppRule, Unit> onDeleteClick;

    /**
     * The click callbacks receive the AppRule of the row that was tapped.
     */
    public AppAdapter(List<AppRule> list, Function1<? super AppRule, Unit> onItemClick, Function1<? super AppRule, Unit> onDeleteClick) {
        Intrinsics.checkNotNullParameter(list, "appRules");
        Intrinsics.checkNotNullParameter(onItemClick, "onItemClick");
        Intrinsics.checkNotNullParameter(onDeleteClick, "onDeleteClick");
        this.appRules = list;
        this.onItemClick = onItemClick;
        this.onDeleteClick = onDeleteClick;
    }

    private static final void onBindViewHolder$lambda$0(AppAdapter appAdapter, AppRule appRule, View view) {
        appAdapter.onItemClick.invoke(appRule);
    }

    private static final void onBindViewHolder$lambda$1(AppAdapter appAdapter, AppRule appRule, View view) {
        appAdapter.onDeleteClick.invoke(appRule);
    }

    @Override
    public int getItemCount() {
        return this.appRules.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // position must lie between 0 and appRules.size() - 1, the range getItemCount reports.
        final AppRule appRule = this.appRules.get(position);
        viewHolder.getAppNameTextView().setText(appRule.getAppName());
        viewHolder.getPackageNameTextView().setText(appRule.getPackageName());
        // The count is the size of the rules list, so an app with three rules shows "3 条规则".
        viewHolder.getRuleCountTextView().setText(appRule.getRules().size() + " 条规则");
        // Both paths set an icon, so a reused holder never keeps the icon of a row it showed
        // before.
        try {
            final PackageManager packageManager = viewHolder.itemView.getContext().getPackageManager();
            PackageItemInfo applicationInfo = packageManager.getApplicationInfo(appRule.getPackageName(), 0);
            Intrinsics.checkNotNullExpressionValue(applicationInfo, "getApplicationInfo(...)");
            viewHolder.getAppIconImageView().setImageDrawable(applicationInfo.loadIcon(packageManager));
        } catch (Exception unused) {
            viewHolder.getAppIconImageView().setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // Listeners are replaced on each bind and capture this row's rule, so a reused view
        // reports the rule it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppAdapter.onBindViewHolder$lambda$0(AppAdapter.this, appRule, view);
            }
        });
        viewHolder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppAdapter.onBindViewHolder$lambda$1(AppAdapter.this, appRule, view);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because the parent only supplies layout parameters and the list
        // attaches the view itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false);
        Intrinsics.checkNotNull(inflate);
        return new ViewHolder(inflate);
    }

    /**
     * Each child view is looked up once per inflated row, so binding needs no further searches.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView appIconImageView;
        private final TextView appNameTextView;
        private final TextView packageNameTextView;
        private final TextView ruleCountTextView;
        private final View deleteButton;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            // Each id must exist in item_app, and the casts fail if a view there has another type.
            View findViewById = view.findViewById(R.id.appIconImageView);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.appIconImageView = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.appNameTextView);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
            this.appNameTextView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.packageNameTextView);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
            this.packageNameTextView = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.ruleCountTextView);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
            this.ruleCountTextView = (TextView) findViewById4;
            // This is kept as a plain View, so the delete control may be any widget type.
            View findViewById5 = view.findViewById(R.id.deleteButton);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
            this.deleteButton = findViewById5;
        }

        public final ImageView getAppIconImageView() {
            return this.appIconImageView;
        }

        public final TextView getAppNameTextView() {
            return this.appNameTextView;
        }

        public final View getDeleteButton() {
            return this.deleteButton;
        }

        public final TextView getPackageNameTextView() {
            return this.packageNameTextView;
        }

        public final TextView getRuleCountTextView() {
            return this.ruleCountTextView;
        }
    }
}
