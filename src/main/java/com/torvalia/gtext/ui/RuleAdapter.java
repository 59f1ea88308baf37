/*
 * Binds a list of Rule objects into RecyclerView rows inflated from item_rule. Each row shows the
 * rule's original and replacement text, regex and ignore-case badges, an optional conflict message
 * and an enabled switch. Edit, delete and toggle do not change rules here: they go to the three
 * callbacks given at construction, and a long press copies the original text to the clipboard. The
 * conflict map and the search highlight are set from outside and read only during binding. Neither
 * setter notifies the RecyclerView, so rows already on screen keep old values until the caller
 * triggers a rebind.
 */
package com.torvalia.gtext.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torvalia.gtext.R;
import com.torvalia.gtext.data.Rule;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * 替换规则列表适配器。
 * 展示原文 / 替换 / 状态徽章：正则、忽略大小写。
 */
public final class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.ViewHolder> {

    /**
     * The caller's own list is kept by reference, not copied. onItemMove reorders it in place, and
     * binding and getItemCount read it, so the caller sees drag order directly.
     */
    private final List<Rule> rules;
    /**
     * Search term to color in row text, matched without regard to case; the empty string means no
     * highlighting.
     */
    private String highlight = "";
    /**
     * Maps a rule id to its conflict message. A row shows the conflict line only when its id is a
     * key. The map starts empty so binding works before setConflicts is ever called.
     */
    private Map<Long, String> conflicts = Collections.emptyMap();
    /**
     * Callbacks that receive the rule bound to the row; the toggle callback also gets the switch's
     * new state. Their Unit results are ignored.
     */
    private final Function1<? super Rule, Unit> onEditClick;
    private final Function1<? super Rule, Unit> onDeleteClick;
    private final Function2<? super Rule, ? super Boolean, Unit> onToggleClick;

    public RuleAdapter(List<Rule> rules,
                       Function1<? super Rule, Unit> onEditClick,
                       Function1<? super Rule, Unit> onDeleteClick,
                       Function2<? super Rule, ? super Boolean, Unit> onToggleClick) {
        this.rules = rules;
        this.onEditClick = onEditClick;
        this.onDeleteClick = onDeleteClick;
        this.onToggleClick = onToggleClick;
    }

    /**
     * Replaces the map without notifying the adapter. A null map would make the next bind throw at
     * conflicts.get.
     */
    public final void setConflicts(Map<Long, String> conflicts) {
        this.conflicts = conflicts;
    }

    public final Map<Long, String> getConflicts() { return conflicts; }

    /**
     * Like setConflicts, this does not notify. A null value would throw at highlight.isEmpty() in
     * highlightText.
     */
    public final void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public final String getHighlight() { return highlight; }

    /** 拖拽调序。 */
    public final void onItemMove(int from, int to) {
        // Both range checks run before remove, so a bad index leaves the list unchanged instead of
        // throwing partway through the move.
        if (from < 0 || from >= rules.size()) return;
        if (to < 0 || to >= rules.size()) return;
        Rule moved = rules.remove(from);
        rules.add(to, moved);
        notifyItemMoved(from, to);
    }

    /**
     * Looks up the row's views once per inflated layout. onBindViewHolder reads the fields
     * directly; the getters expose them to code outside the adapter.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView originalLabelTextView;
        private final TextView originalTextView;
        private final TextView replacementLabelTextView;
        private final TextView replacementTextView;
        private final MaterialButton editButton;
        private final MaterialButton deleteButton;
        private final MaterialSwitch ruleSwitch;
        /** 徽章行（正则 + 忽略大小写），无徽章时隐藏 */
        private final View badgesRow;
        private final TextView regexBadge;
        private final TextView ignoreCaseBadge;
        private final TextView conflictTextView;

        /**
         * Each lookup assumes the id exists in item_rule. A missing id leaves that field null, and
         * the first bind that touches it would throw.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            originalLabelTextView = itemView.findViewById(R.id.originalLabelTextView);
            originalTextView = itemView.findViewById(R.id.originalTextView);
            replacementLabelTextView = itemView.findViewById(R.id.replacementLabelTextView);
            replacementTextView = itemView.findViewById(R.id.replacementTextView);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            ruleSwitch = itemView.findViewById(R.id.ruleSwitch);
            badgesRow = itemView.findViewById(R.id.badgesRow);
            regexBadge = itemView.findViewById(R.id.regexBadge);
            ignoreCaseBadge = itemView.findViewById(R.id.ignoreCaseBadge);
            conflictTextView = itemView.findViewById(R.id.conflictTextView);
        }

        public final View getBadgesRow() {
            return badgesRow;
        }

        public final TextView getConflictTextView() {
            return conflictTextView;
        }

        public final MaterialButton getDeleteButton() {
            return deleteButton;
        }

        public final MaterialButton getEditButton() {
            return editButton;
        }

        public final TextView getIgnoreCaseBadge() {
            return ignoreCaseBadge;
        }

        public final TextView getOriginalLabelTextView() {
            return originalLabelTextView;
        }

        public final TextView getOriginalTextView() {
            return originalTextView;
        }

        public final TextView getRegexBadge() {
            return regexBadge;
        }

        public final TextView getReplacementLabelTextView() {
            return replacementLabelTextView;
        }

        public final TextView getReplacementTextView() {
            return replacementTextView;
        }

        public final MaterialSwitch getRuleSwitch() {
            return ruleSwitch;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Rule rule = rules.get(position);

        // 冲突提示
        String conflictText = conflicts.get(rule.getId());
        // Visibility comes from containsKey but the text comes from get, so a key mapped to null
        // shows a visible but empty conflict line.
        holder.conflictTextView.setText(conflictText != null ? conflictText : "");
        holder.conflictTextView.setVisibility(
                conflicts.containsKey(rule.getId()) ? View.VISIBLE : View.GONE);

        // 原文 / 替换，正则规则的标签显示“正”
        holder.originalLabelTextView.setText(rule.isRegex() ? "正: " : "原: ");
        // Both texts go through highlightText, which returns the plain string when the term is
        // empty or not found.
        holder.originalTextView.setText(highlightText(holder.originalTextView, rule.getOriginalText()));
        holder.replacementTextView.setText(highlightText(holder.replacementTextView, rule.getReplacementText()));

        // 停用规则整体置灰
        float itemAlpha = rule.getEnabled() ? 1f : 0.45f;
        // Only the two text views fade for a disabled rule; labels, badges, buttons and the switch
        // stay fully opaque.
        holder.originalTextView.setAlpha(itemAlpha);
        holder.replacementTextView.setAlpha(itemAlpha);

        // 徽章
        holder.regexBadge.setVisibility(rule.isRegex() ? View.VISIBLE : View.GONE);
        holder.ignoreCaseBadge.setVisibility(rule.getIgnoreCase() ? View.VISIBLE : View.GONE);
        // The whole badge row hides when neither badge applies, so a plain rule leaves no empty
        // gap.
        holder.badgesRow.setVisibility(
                (rule.isRegex() || rule.getIgnoreCase()) ? View.VISIBLE : View.GONE);

        // 开关：解绑旧监听，设状态，再绑新监听，避免复用错乱
        holder.ruleSwitch.setOnCheckedChangeListener(null);
        // The listener is cleared first, so setting the checked state for the new rule does not
        // fire the old rule's toggle callback.
        holder.ruleSwitch.setChecked(rule.getEnabled());
        // The lambda captures the final local rule, so a toggle always reports the rule from this
        // binding, not a later reuse of the holder.
        holder.ruleSwitch.setOnCheckedChangeListener((CompoundButton b, boolean enabled) ->
                toggleEnabledHandler(this, rule, b, enabled));

        holder.editButton.setOnClickListener(b -> editClickHandler(this, rule, b));
        holder.deleteButton.setOnClickListener(b -> deleteClickHandler(this, rule, b));
        // copyTextLongClick returns true, which consumes the long press so no regular click
        // follows it.
        holder.itemView.setOnLongClickListener(v -> copyTextLongClick(holder, rule, v));
    }

    /**
     * Static, so CheckedChangeListener can also dispatch here with an explicit adapter and rule.
     * It passes the rule and the new state to the toggle callback.
     */
    public static void toggleEnabledHandler(RuleAdapter adapter, Rule rule, CompoundButton button,
                                            boolean enabled) {
        adapter.onToggleClick.invoke(rule, enabled);
    }

    public static void editClickHandler(RuleAdapter adapter, Rule rule, View view) {
        adapter.onEditClick.invoke(rule);
    }

    public static void deleteClickHandler(RuleAdapter adapter, Rule rule, View view) {
        adapter.onDeleteClick.invoke(rule);
    }

    /** 长按条目：复制原文到剪贴板。 */
    public static boolean copyTextLongClick(ViewHolder holder, Rule rule, View view) {
        ClipboardManager cm =
                (ClipboardManager) holder.itemView.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("GText", rule.getOriginalText()));
        Toast.makeText(holder.itemView.getContext(),
                "已复制原文", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Colors every case-insensitive occurrence of highlight with the primary color. The search
     * resumes after each match, so matches never overlap. For example, with text "aaaa" and
     * highlight "aa", spans cover 0-2 and 2-4, and the next search from 4 returns -1.
     */
    private CharSequence highlightText(TextView tv, String text) {
        // The empty check is required: with an empty term, indexOf would return the same start
        // each time, so the loop would never advance.
        if (highlight.isEmpty() || !StringsKt.contains(text, highlight, true)) {
            return text;
        }
        SpannableString sp = new SpannableString(text);
        int color = tv.getContext().getColor(R.color.primary);
        int start = StringsKt.indexOf(text, highlight, 0, true);
        while (start >= 0) {
            sp.setSpan(new ForegroundColorSpan(color), start, start + highlight.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = StringsKt.indexOf(text, highlight, start + highlight.length(), true);
        }
        return sp;
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }
}
