/*
 * Shows the apps that have replacement rules as RecyclerView rows. onCreateViewHolder inflates an
 * item_app row, ViewHolder looks up its child views once, and onBindViewHolder fills them from the
 * AppRule at that position. The two callbacks given to the constructor receive the bound AppRule:
 * one for a tap on the whole row, one for the delete button. The list is kept by reference, and
 * the adapter never notifies itself of changes to it.
 */
package com.torvalia.gtext.ui;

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

/**
 * 应用列表适配器，用于在 RecyclerView 中显示已配置替换规则的应用列表。
 */
public final class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
    /**
     * Backing list: getItemCount returns its size, and each bind position indexes into it.
     */
    private final List<AppRule> appRules;
    /**
     * Kotlin function type, called with the row's AppRule on a row tap; its Unit result is
     * ignored.
     */
    private final Function1<? super AppRule, Unit> onItemClick;
    private final Function1<? super AppRule, Unit> onDeleteClick;

    public AppAdapter(List<AppRule> appRules, Function1<? super AppRule, Unit> onItemClick, Function1<? super AppRule, Unit> onDeleteClick) {
        this.appRules = appRules;
        this.onItemClick = onItemClick;
        this.onDeleteClick = onDeleteClick;
    }

    @Override
    public int getItemCount() {
        return this.appRules.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Captured as a final local so the click lambdas below refer to this rule rather than to a
        // position that may later point at another item.
        final AppRule appRule = this.appRules.get(position);
        viewHolder.getAppNameTextView().setText(appRule.getAppName());
        viewHolder.getPackageNameTextView().setText(appRule.getPackageName());
        // The text is the size of the rule list plus a fixed suffix, for example 3 rules gives "3
        // 条规则".
        viewHolder.getRuleCountTextView().setText(appRule.getRules().size() + " 条规则");
        try {
            // getApplicationInfo throws for a package that is not installed, and the catch then
            // shows the default app icon. Both branches set an icon, so a recycled row never keeps
            // the previous app's icon.
            final PackageManager packageManager = viewHolder.itemView.getContext().getPackageManager();
            viewHolder.getAppIconImageView().setImageDrawable(
                    packageManager.getApplicationInfo(appRule.getPackageName(), 0).loadIcon(packageManager));
        } catch (Exception unused) {
            viewHolder.getAppIconImageView().setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // Listeners are set again on every bind because holders are reused for other positions.
        viewHolder.itemView.setOnClickListener(view -> this.onItemClick.invoke(appRule));
        viewHolder.getDeleteButton().setOnClickListener(view -> this.onDeleteClick.invoke(appRule));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent supplies layout params, while attachToRoot is false because RecyclerView adds
        // the row itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app, viewGroup, false));
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView appIconImageView;
        private final TextView appNameTextView;
        private final TextView packageNameTextView;
        private final TextView ruleCountTextView;
        private final View deleteButton;

        /**
         * View lookups happen once per holder, so binds only read the cached fields.
         */
        public ViewHolder(View view) {
            super(view);
            this.appIconImageView = view.findViewById(R.id.appIconImageView);
            this.appNameTextView = view.findViewById(R.id.appNameTextView);
            this.packageNameTextView = view.findViewById(R.id.packageNameTextView);
            this.ruleCountTextView = view.findViewById(R.id.ruleCountTextView);
            this.deleteButton = view.findViewById(R.id.deleteButton);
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
