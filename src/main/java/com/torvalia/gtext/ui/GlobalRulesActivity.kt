/*
 * Shows the global rules in a searchable list where the user can toggle, edit, delete with undo
 * and drag to reorder them. allRules holds every rule read from the repository, and displayRules
 * is the filtered subset the adapter draws; applyFilter rebuilds it after each search change or
 * reload. Every change goes through mutate, which queues a transform for
 * repository.mutateGlobalRules and then reloads both lists from the repository. A drag reorders
 * allRules locally while it runs and commits a single moveBefore edit when it ends.
 */
package com.torvalia.gtext.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvalia.gtext.R
import com.torvalia.gtext.data.Rule
import com.torvalia.gtext.data.RulesRepository
import com.torvalia.gtext.data.SaveResult
import com.torvalia.gtext.databinding.ActivityGlobalRulesBinding
import com.google.android.material.snackbar.Snackbar

private const val KEY_GLOBAL_RULES = "global_rules"

class GlobalRulesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGlobalRulesBinding
    private val repository by lazy { RulesRepository.get(this) }

    private val allRules = mutableListOf<Rule>()
    /**
     * The adapter is given this same list object, so applyFilter refills it in place rather than
     * assigning a new list.
     */
    private val displayRules = mutableListOf<Rule>()
    private lateinit var adapter: RuleAdapter
    private var searchQuery = ""

    /**
     * Holds the id of the rule picked up in the current drag. The first onMove sets it and
     * clearView clears it; null means there is no reorder to commit.
     */
    private var draggedRuleId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGlobalRulesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // The toggle sets enabled on the matching rule inside the transform's list, not on the
        // rule object the adapter passed in.
        adapter = RuleAdapter(displayRules, ::showEditor, ::deleteRule) { rule, enabled ->
            mutate(transform = { rules -> rules.firstOrNull { it.id == rule.id }?.enabled = enabled })
        }
        binding.rulesRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.rulesRecyclerView.adapter = adapter

        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // onMove indexes allRules with adapter positions. These only line up when no filter is
            // active, because displayRules then holds every rule in the same order.
            override fun isLongPressDragEnabled() = searchQuery.isEmpty()
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = viewHolder.bindingAdapterPosition
                val to = target.bindingAdapterPosition
                // This also rejects NO_POSITION (-1) and any other position outside allRules.
                if (searchQuery.isNotEmpty() || from !in allRules.indices || to !in allRules.indices) return false
                // Only the first step records the id, so a drag across several rows still commits
                // one move.
                if (draggedRuleId == null) draggedRuleId = allRules[from].id
                // For example, moving from 0 to 2 in [A,B,C] removes A to give [B,C], then inserts
                // it at 2 to give [B,C,A].
                allRules.add(to, allRules.removeAt(from))
                adapter.onItemMove(from, to)
                return true
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                val ruleId = draggedRuleId ?: return
                draggedRuleId = null
                // Takes the rule now right after the dragged one. For A in [B,C,A], index 2 + 1 =
                // 3 is out of range, so beforeId is null.
                val beforeId = allRules.getOrNull(allRules.indexOfFirst { it.id == ruleId } + 1)?.id
                mutate(transform = { rules ->
                    RuleEdits.moveBefore(rules, ruleId, beforeId)
                })
            }
        }).attachToRecyclerView(binding.rulesRecyclerView)

        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming makes a whitespace-only query count as empty, which turns dragging back
                // on.
                searchQuery = s?.toString()?.trim().orEmpty()
                applyFilter()
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.addRuleButton.setOnClickListener { showEditor(null) }
        DraggableFabHelper(this, binding.addRuleButton, binding.rootContainer, "global_rules_add_button")
        loadRules()
    }

    override fun onResume() {
        super.onResume()
        // Reloads when the user returns to the screen, so rules changed elsewhere show up here.
        if (::adapter.isInitialized) loadRules()
    }

    private fun loadRules() {
        allRules.clear()
        allRules += repository.globalRules
        // Conflicts are computed over every rule, not only the rules the filter shows.
        adapter.setConflicts(RuleConflictUi.messages(
            repository, scopeKey = null, rules = allRules))
        applyFilter()
    }

    private fun applyFilter() {
        displayRules.clear()
        // The match ignores case and checks both the original text and the replacement text.
        displayRules += allRules.filter {
            searchQuery.isEmpty() || it.originalText.contains(searchQuery, true) ||
                it.replacementText.contains(searchQuery, true)
        }
        adapter.setHighlight(searchQuery)
        adapter.notifyDataSetChanged()
        val empty = displayRules.isEmpty()
        binding.emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        binding.rulesRecyclerView.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun deleteRule(rule: Rule) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定要删除这条规则吗？")
            .setPositiveButton(R.string.delete) { _, _ ->
                var removed: Rule? = null
                // The transform sets these two on the write queue, and the result callback and the
                // undo action read them later.
                var index = -1
                // allowEmpty lets the last rule be deleted. notifySaved is false because the
                // snackbar confirms success in place of the toast.
                mutate(allowEmpty = true, notifySaved = false, transform = { rules ->
                    index = rules.indexOfFirst { it.id == rule.id }
                    if (index >= 0) removed = rules.removeAt(index)
                }) { result ->
                    val deleted = removed
                    if (result.success && deleted != null) {
                        Snackbar.make(binding.root, "已保存删除操作", Snackbar.LENGTH_LONG)
                            .setAction("撤销") {
                                mutate(transform = { rules ->
                                    if (rules.none { it.id == deleted.id }) {
                                        // Reinserts the rule at its old position, or at the end if
                                        // the list has shrunk. For example, index 5 in a list of 3
                                        // becomes 3.
                                        rules.add(index.coerceAtMost(rules.size), deleted)
                                    } else {
                                        // When a rule with this id already exists, the transform
                                        // throws instead of adding a duplicate.
                                        error("规则已存在，无需恢复")
                                    }
                                })
                            }.show()
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * existing is null for a new rule. The save passes existing?.id so that RuleEdits.save can
     * tell an edit from an addition.
     */
    private fun showEditor(existing: Rule?) {
        RuleEditorDialog.show(
            activity = this,
            existing = existing,
            conflictMessage = { rule ->
                // Check the edited rule against the saved rules as if it were already saved.
                val rules = ArrayList(repository.globalRules)
                val index = rules.indexOfFirst { it.id == rule.id }
                if (index >= 0) rules[index] = rule else rules.add(rule)
                RuleConflictUi.messages(repository, null, rules, rule.id)[rule.id]
            },
            onSave = { saved, onDone ->
                mutate(transform = { rules ->
                    RuleEdits.save(rules, saved, existing?.id)
                }, callback = onDone)
            }
        )
    }

    // Queues a change to the global rules, then reloads the list and reports the result.
    private fun mutate(
        allowEmpty: Boolean = false,
        notifySaved: Boolean = true,
        transform: (MutableList<Rule>) -> Unit,
        callback: ((SaveResult) -> Unit)? = null
    ) {
        // The repository write runs through UiWriteQueue, and the second lambda receives its
        // SaveResult.
        UiWriteQueue.submit({
            repository.mutateGlobalRules(allowEmpty, transform)
        }) { result ->
            if (isFinishing || isDestroyed) return@submit
            loadRules()
            // A failure is always shown. A success is shown only when notifySaved is true.
            if (!result.success || notifySaved) {
                Toast.makeText(this, if (result.success) "已保存，正在同步" else result.message, Toast.LENGTH_LONG).show()
            }
            // The callback runs after loadRules, so it sees the reloaded lists.
            callback?.invoke(result)
        }
    }
}
