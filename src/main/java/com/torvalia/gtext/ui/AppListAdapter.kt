package com.torvalia.gtext.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvalia.gtext.R
import com.torvalia.gtext.data.AppRule
import com.torvalia.gtext.databinding.ItemAppBinding
import com.torvalia.gtext.databinding.ItemAppHeaderBinding
import com.torvalia.gtext.databinding.ItemGlobalRulesBinding
import java.util.concurrent.Executors

/**
 * The home list: the global-rules card, letter headers and app rows. [items] is held by reference;
 * the activity refills it in place and calls notifyDataSetChanged. [query] is read on every bind,
 * so highlights follow the current search.
 */
class AppListAdapter(
    private val items: List<AppListItem>,
    private val query: () -> String,
    private val onAppClick: (AppRule) -> Unit,
    private val onDeleteClick: (AppRule) -> Unit,
    private val onEnabledChanged: (AppRule, Boolean) -> Unit,
    private val onGlobalClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_GLOBAL = 0
        private const val TYPE_HEADER = 1
        private const val TYPE_APP = 2
    }

    /**
     * One daemon thread, so icon loads run one at a time off the main thread.
     */
    private val iconExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "GText-AppIcons").apply { isDaemon = true }
    }

    class GlobalHolder(val binding: ItemGlobalRulesBinding) : RecyclerView.ViewHolder(binding.root)
    class HeaderHolder(val binding: ItemAppHeaderBinding) : RecyclerView.ViewHolder(binding.root)
    class AppHolder(val binding: ItemAppBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is AppListItem.Global -> TYPE_GLOBAL
        is AppListItem.Header -> TYPE_HEADER
        is AppListItem.Entry -> TYPE_APP
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_GLOBAL -> GlobalHolder(ItemGlobalRulesBinding.inflate(inflater, parent, false))
            TYPE_HEADER -> HeaderHolder(ItemAppHeaderBinding.inflate(inflater, parent, false))
            else -> AppHolder(ItemAppBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is AppListItem.Global -> (holder as GlobalHolder).binding.apply {
                globalTitleTextView.text = "全局规则"
                globalSubtitleTextView.text = "${item.count} 条规则 · 对所有已添加且未停用的应用生效"
                root.setOnClickListener { onGlobalClick() }
            }
            is AppListItem.Header -> (holder as HeaderHolder).binding.headerTextView.text = item.letter
            is AppListItem.Entry -> bindApp(holder as AppHolder, item.app)
        }
    }

    private fun bindApp(holder: AppHolder, app: AppRule) {
        val b = holder.binding
        val q = query()
        b.appNameTextView.text = highlight(app.appName, q, b.root)
        b.packageNameTextView.text = highlight(app.packageName, q, b.root)
        b.ruleCountTextView.visibility = View.VISIBLE
        b.ruleCountTextView.text = "${app.rules.size} 条规则"

        // The listener is removed before the state is set, so binding never reports a toggle.
        b.appSwitch.setOnCheckedChangeListener(null)
        b.appSwitch.isChecked = app.enabled
        b.appSwitch.setOnCheckedChangeListener { _, checked -> onEnabledChanged(app, checked) }
        b.deleteButton.setOnClickListener { onDeleteClick(app) }
        b.root.setOnClickListener { onAppClick(app) }

        // Icon: cached drawable at once; otherwise a placeholder, then a background load that is
        // dropped if the row has been rebound to another app meanwhile.
        b.root.tag = app.packageName
        val cached = IconCache.INSTANCE.peek(app.packageName)
        if (cached != null) {
            b.appIconImageView.setImageDrawable(cached)
        } else {
            val pm = b.root.context.packageManager
            b.appIconImageView.setImageDrawable(pm.defaultActivityIcon)
            iconExecutor.execute {
                val drawable = IconCache.INSTANCE.get(pm, app.packageName) ?: return@execute
                b.root.post {
                    if (b.root.tag == app.packageName) b.appIconImageView.setImageDrawable(drawable)
                }
            }
        }
    }

    /** Colours every case-insensitive occurrence of [q] in [text]; pinyin-only hits stay plain. */
    private fun highlight(text: String, q: String, view: View): CharSequence {
        if (q.isEmpty()) return text
        val spannable = SpannableString(text)
        val color = view.context.getColor(R.color.primary)
        var start = text.indexOf(q, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + q.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(q, start + q.length, ignoreCase = true)
        }
        return spannable
    }
}
