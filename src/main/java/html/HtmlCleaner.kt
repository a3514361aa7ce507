/*
 * Cleans an HTML fragment in a fixed sequence of regex passes so it can be shown in a WebView,
 * with each pass working on the output of the one before. It removes script and style blocks,
 * comments, stray leading fragments and the html/body wrappers, then drops any of a fixed set of
 * inline and section tags that have no partner, and finally patches a truncated trailing tag and a
 * bold-spacing case. The pairing step records positions in HtmlTag records and rebuilds the string
 * from them, so those positions must come from the same string that is rebuilt.
 */
package html

import android.util.Log

/**
 * HTML清理工具类
 * 负责清理HTML内容，修复常见问题，确保与WebView兼容
 */
object HtmlCleaner {
  /**
   *
   * @param content 需要清理的HTML内容
   * @return 清理后的HTML内容
   */
  fun cleanHtml(content: String): String {
    var cleanedContent = content.trim()
    Log.d("ReferenceDialogAdapter", "开始清理内容，WebView 将自动处理 Markdown 和 LaTeX")
    // 安全措施: 先移除任何可能的script标签，无论是否配对
    // 移除完整的script标签及其内容
    cleanedContent = cleanedContent.replace(Regex("<script[^>]*>.*?</script>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)), "")

    // 同样处理style标签，避免破坏页面样式
    cleanedContent = cleanedContent.replace(Regex("<style[^>]*>.*?</style>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)), "")

    // 移除可能没有结束标签的script标签
    cleanedContent = cleanedContent.replace(Regex("<script[^>]*>", RegexOption.IGNORE_CASE), "")
    cleanedContent = cleanedContent.replace(Regex("</script>", RegexOption.IGNORE_CASE), "")

    // 移除可能没有结束标签的style标签
    cleanedContent = cleanedContent.replace(Regex("<style[^>]*>", RegexOption.IGNORE_CASE), "")
    cleanedContent = cleanedContent.replace(Regex("</style>", RegexOption.IGNORE_CASE), "")

    // 2. 移除HTML注释（包括不完整的注释）
    cleanedContent = cleanedContent.replace(Regex("<!--.*?-->", RegexOption.DOT_MATCHES_ALL), "")
    // An opening comment marker with no closing marker removes everything from the marker to the
    // end of the content.
    cleanedContent = cleanedContent.replace(Regex("<!--.*", RegexOption.DOT_MATCHES_ALL), "")

    // 3. 移除不完整的开始标签（如 p>, div>, span> 等）
    var previousLength: Int
    // The pattern is anchored to the start of the whole string, so each pass strips at most one
    // leading fragment, and the loop repeats until the length stops shrinking; for example, "p>
    // div> text" becomes "text" after two passes.
    do {
      previousLength = cleanedContent.length
      cleanedContent = cleanedContent.replace(Regex("^[a-z]+>\\s*", RegexOption.IGNORE_CASE), "")
    } while (cleanedContent.length < previousLength)

    // 4. 移除HTML文档结构标签，让内容更干净
    cleanedContent = cleanedContent.replace(Regex("<html[^>]*>", RegexOption.IGNORE_CASE), "")
    cleanedContent = cleanedContent.replace(Regex("</html>", RegexOption.IGNORE_CASE), "")
    cleanedContent = cleanedContent.replace(Regex("<body[^>]*>", RegexOption.IGNORE_CASE), "")
    cleanedContent = cleanedContent.replace(Regex("</body>", RegexOption.IGNORE_CASE), "")

    // 5. 移除开头多余的结束标签
    do {
      previousLength = cleanedContent.length
      // Like the loop above, this strips leading closing tags one per pass, so "</p></div>hi"
      // becomes "hi".
      cleanedContent = cleanedContent.replace(Regex("^</[a-z]+>\\s*", RegexOption.IGNORE_CASE), "")
    } while (cleanedContent.length < previousLength)

    // 6. 处理配对的HTML标签
    val htmlTagNames = listOf(
        "div", "span", "p", "a", "strong", "em", "b", "i", "u",
        "section", "article", "nav", "header", "footer", "aside", "main",
    )

    // Open and close tags are collected for every name before any edit, so every start/end offset
    // refers to the same cleanedContent.
    val allHtmlTags = mutableListOf<HtmlTag>()
    // 收集所有HTML标签
    for (tagName in htmlTagNames) {
      // 查找开始标签
      val openTagPattern = "<$tagName\\b[^>]*>"
      val openTagRegex = Regex(openTagPattern, RegexOption.IGNORE_CASE)
      val openTagMatches = openTagRegex.findAll(cleanedContent)
      for (match in openTagMatches) {
        allHtmlTags.add(
            HtmlTag(
                start = match.range.first,
                end = match.range.last + 1,
                isOpenTag = true,
                tagName = tagName.lowercase(),
                fullMatch = match.value,
            ),
        )
      }
      // 查找结束标签
      val closeTagPattern = "</$tagName>"
      val closeTagRegex = Regex(closeTagPattern, RegexOption.IGNORE_CASE)
      val closeTagMatches = closeTagRegex.findAll(cleanedContent)
      for (match in closeTagMatches) {
        allHtmlTags.add(
            HtmlTag(
                start = match.range.first,
                end = match.range.last + 1,
                isOpenTag = false,
                tagName = tagName.lowercase(),
                fullMatch = match.value,
            ),
        )
      }
    }

    if (allHtmlTags.isNotEmpty()) {
      // 按位置排序
      if (allHtmlTags.size > 1) {
        // Sorting by start gives document order, which the stack-style pairing below needs.
        allHtmlTags.sortWith(compareBy { it.start })
      }

      // 找到配对的标签
      val unmatchedStarts = mutableListOf<Int>()
      val matchedTags = mutableSetOf<Int>()
      // Each close tag pairs with the most recent still-unpaired open tag of the same name,
      // searching back past other names. For "<b><i>x</b>", </b> skips <i> and pairs with <b>, so
      // only <i> stays unmatched.
      for ((i, tag) in allHtmlTags.withIndex()) {
        if (tag.isOpenTag) {
          unmatchedStarts.add(i)
        } else {
          // 查找匹配的开始标签
          for (j in unmatchedStarts.size - 1 downTo 0) {
            val startIndex = unmatchedStarts[j]
            val startTag = allHtmlTags[startIndex]
            if (startTag.tagName == tag.tagName) {
              // A close tag that finds no open tag is never added to matchedTags, so it is removed
              // like an unpaired open tag.
              matchedTags.add(unmatchedStarts.removeAt(j))
              matchedTags.add(i)
              break
            }
          }
        }
      }

      // 重建字符串，移除不配对的标签
      val sb = StringBuilder()
      var lastIndex = 0
      for ((i, tag) in allHtmlTags.withIndex()) {
        if (!matchedTags.contains(i)) {
          // 添加标签之前的内容，跳过该标签
          sb.append(cleanedContent.substring(lastIndex, maxOf(lastIndex, tag.start)))
          lastIndex = tag.end
          Log.d("ReferenceDialogAdapter", "移除未配对的标签: ${tag.fullMatch} (${tag.tagName}) at position ${tag.start}")
        }
      }
      sb.append(cleanedContent.substring(lastIndex))
      cleanedContent = sb.toString()
    }

    // 7. 特殊修复：移除不完整的标签（如 "<pan" 这种不完整的标签）
    // 这个正则表达式用于匹配并移除不完整的标签
    cleanedContent = cleanedContent.replace(Regex("\\s*<[a-z]+$", RegexOption.IGNORE_CASE), "")

    // 8. 修复常见的markdown输出问题
    // 处理行内粗体后面没有空格的情况：**text**suffix -> **text** suffix
    cleanedContent = cleanedContent.replace(Regex("(\\*\\*[^*\\n]+\\*\\*)(?=\\S)"), "$1 ")

    // Trimming happens only at the start, so later removals can leave surrounding whitespace in
    // the result.
    return cleanedContent
  }
}
