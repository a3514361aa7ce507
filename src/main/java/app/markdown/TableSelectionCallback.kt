/*
 * Custom selection menu for the markdown TextView, offering copy and select-all, where copy turns
 * table rows into tab-separated lines. Copy walks the selected range character by character. When
 * a character lies in a TableRowSpan not yet seen, the row's cell texts are read from the span's
 * layouts and the walk jumps to the row's end; any other character is copied as it is.
 * Object-replacement characters and link icons are then removed and whitespace runs collapsed
 * before the text goes to the clipboard. Copy is refused while the TextSelector has copying turned
 * off.
 */
package app.markdown

import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import app.helpers.UiHelpers
import io.noties.markwon.ext.tables.TableRowSpan

class TableSelectionCallback(private val textSelector: TextSelector) :
    ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // 添加复制和全选选项
        menu.add(0, android.R.id.copy, 0, android.R.string.copy)
        menu.add(0, android.R.id.selectAll, 1, android.R.string.selectAll)
        // Returning true lets the action mode start with these two items.
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false tells the framework the menu was not changed.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val tv = textSelector.view as TextView
        return when (item.itemId) {
            android.R.id.copy -> {
                if (!textSelector.copyEnabled) {
                    // Returning false leaves the click unhandled and keeps the mode open.
                    return false
                }
                
                // selectionStart and selectionEnd are -1 when nothing is selected, so they are
                // clamped to 0; a backwards selection is then put in order.
                val start = tv.selectionStart.coerceAtLeast(0)
                val end = tv.selectionEnd.coerceAtLeast(0)
                val actualStart = minOf(start, end)
                val actualEnd = maxOf(start, end)
                
                // An empty or out-of-range selection copies nothing and only closes the menu.
                if (actualStart >= actualEnd || actualEnd > tv.text.length) {
                    mode.finish()
                    return true
                }
                
                val text = tv.text
                // 优先从 Spanned 中提取 TableRowSpan 的真实文本
                val rawText = if (text is Spanned) {
                    val sb = StringBuilder()
                    var i = minOf(actualStart, actualEnd).coerceAtMost(text.length)
                    val rangeEnd = maxOf(actualStart, actualEnd).coerceAtMost(text.length)
                    
                    // Each row span is read only once, even if the walk lands inside it again.
                    val processedRows = mutableSetOf<TableRowSpan>()
                    
                    while (i < rangeEnd) {
                        val rowSpans = text.getSpans(i, i + 1, TableRowSpan::class.java)
                        val rowSpan = rowSpans.firstOrNull()
                        // add returns false for a row that was already copied, which sends the
                        // walk to the branch that only skips past it.
                        if (rowSpan != null && processedRows.add(rowSpan)) {
                            // 确保不同表格行间有换行符
                            if (sb.isNotEmpty() && sb.last() != '\n') sb.append('\n')
                            
                            // 使用 cellWidth 精准获取所有单元格文字
                            val cellWidth = rowSpan.cellWidth()
                            val rowText = if (cellWidth > 0) {
                                val cells = mutableListOf<String>()
                                // Cells are read by stepping the offset by one cell width until no
                                // layout is returned. Example: cellWidth 100 with three cells
                                // reads offsets 0, 100 and 200, then stops at 300 if no layout is
                                // returned there; blank cells are dropped, so a row of a, empty, c
                                // copies as a, tab, c.
                                var offset = 0
                                while (true) {
                                    val layout = rowSpan.findLayoutForHorizontalOffset(offset) ?: break
                                    val cellText = layout.text.toString().trim()
                                    if (cellText.isNotEmpty()) cells.add(cellText)
                                    offset += cellWidth
                                }
                                cells.joinToString("\t")
                            } else {
                                // With no cell width, only the cell at offset 0 is copied.
                                rowSpan.findLayoutForHorizontalOffset(0)?.text?.toString()?.trim() ?: ""
                            }
                            sb.append(rowText)
                            // 跳到当前行末尾
                            i = text.getSpanEnd(rowSpan).coerceAtMost(rangeEnd)
                        } else if (rowSpan != null) {
                            // 已处理过的行，跳过
                            i = text.getSpanEnd(rowSpan).coerceAtMost(rangeEnd)
                        } else {
                            // Text outside tables is copied one character at a time; every branch
                            // moves i forward, because a span covering i ends after i.
                            sb.append(text[i])
                            i++
                        }
                    }
                    sb.toString()
                } else {
                    text.subSequence(actualStart, actualEnd).toString()
                }
                
                // 清理内部占位符和图标
                val cleanedText = rawText.replace("\uFFFC", "").replace("🔗", "")

                // 将连续两个及以上的空格、制表符或不换行空格压缩为一个空格
                val finalClipboardText = cleanedText.replace(Regex("[ \\t\\u00A0]{2,}"), " ")

                // Example: a cell holding x, two spaces, y becomes x, one space, y; a single tab
                // between cells is kept, but a tab next to a space collapses into one space.
                UiHelpers.copyToClipboard(tv.context, finalClipboardText)
                mode.finish()
                // Finishing the mode after copying closes the menu.
                true
            }

            android.R.id.selectAll -> {
                val text = tv.text
                if (text is Spannable) {
                    // Select-all only works on Spannable text, and it keeps the menu open so copy
                    // can follow.
                    Selection.selectAll(text)
                }
                true
            }

            else -> false
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
    }
}
