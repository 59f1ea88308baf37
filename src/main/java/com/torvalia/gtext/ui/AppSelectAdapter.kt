/*
 * Shows a list of AppInfo as item_app rows for picking an app, and passes the tapped app to
 * onItemClick. Each bind sets the name and package, then takes the icon from IconCache if it is
 * there. Otherwise it shows a placeholder and loads the icon on iconExecutor, posting the result
 * back to the row. The row's itemView.tag holds the package it currently shows, so a late icon
 * load can tell whether its row has been reused. Packages in addedPackages stay tappable but are
 * dimmed and labelled.
 */
package com.torvalia.gtext.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvalia.gtext.R
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class AppSelectAdapter(
    private val apps: List<AppInfo>,
    private val addedPackages: Set<String>,
    private val onItemClick: (AppInfo) -> Unit
) : RecyclerView.Adapter<AppSelectAdapter.ViewHolder>() {

    /**
     * One background thread, so icon loads run one at a time off the main thread. It ends after
     * a second idle, so a closed picker's adapter leaves no thread behind.
     */
    private val iconExecutor = ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, LinkedBlockingQueue())
        .apply { allowCoreThreadTimeOut(true) }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appIconImageView: ImageView = itemView.findViewById(R.id.appIconImageView)
        val appNameTextView: TextView = itemView.findViewById(R.id.appNameTextView)
        val packageNameTextView: TextView = itemView.findViewById(R.id.packageNameTextView)
        val ruleCountTextView: TextView = itemView.findViewById(R.id.ruleCountTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
        // The shared row layout has a switch and a delete button; they are hidden once here, so
        // binding never has to touch them.
        v.findViewById<View>(R.id.appSwitch).visibility = View.GONE
        v.findViewById<View>(R.id.deleteButton).visibility = View.GONE
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        holder.appNameTextView.text = app.name
        holder.packageNameTextView.text = app.packageName

        // Bind tag for icon callback
        holder.itemView.tag = app.packageName

        // Icon: show from cache or placeholder, load async if missing
        val cached = IconCache.INSTANCE.peek(app.packageName)
        if (cached != null) {
            // Skips the set when this cached drawable is already shown, so rebinding the same row
            // does not reset its image.
            if (holder.appIconImageView.drawable != cached) holder.appIconImageView.setImageDrawable(cached)
        } else {
            // The placeholder replaces any icon a recycled holder still shows from its previous
            // app while the real one loads.
            holder.appIconImageView.setImageDrawable(holder.itemView.context.packageManager
                .defaultActivityIcon)
            iconExecutor.execute {
                val drawable = IconCache.INSTANCE.get(holder.itemView.context.packageManager, app.packageName)
                if (drawable != null) {
                    holder.itemView.post {
                        // Runs on the main thread via post. If the holder was rebound meanwhile,
                        // for example from package A to B, its tag is now B, so A's icon is
                        // dropped.
                        if (holder.itemView.tag == app.packageName) {
                            holder.appIconImageView.setImageDrawable(drawable)
                        }
                    }
                }
            }
        }

        val added = app.packageName in addedPackages
        // Visibility and alpha are set for both states because a recycled holder may carry the
        // other state from its last bind.
        holder.ruleCountTextView.visibility = if (added) View.VISIBLE else View.GONE
        if (added) {
            holder.ruleCountTextView.text = "已添加"
            holder.ruleCountTextView.setTextColor(holder.itemView.context.getColor(R.color.primary))
        }
        holder.itemView.alpha = if (added) 0.55f else 1.0f

        // The listener is set again on each bind, so it captures this position's app rather than
        // the holder's earlier one.
        holder.itemView.setOnClickListener { onItemClick(app) }
    }

    override fun getItemCount() = apps.size
}
