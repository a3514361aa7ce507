package app.helpers

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.ui.home.RefsItem
import com.tencent.mmkv.MMKV
import java.net.URLEncoder
import java.util.UUID
import kotlin.jvm.internal.Ref

object AppUtils {
    /**
     * 8–20 characters with at least one digit and one ASCII letter.
     */
    val passwordRegex = """^(?=.*[0-9])(?=.*[a-zA-Z]).{8,20}$""".toRegex()
    val maxLengthRegex = """^.{1,50}$""".toRegex()
    val sixDigitCodeRegex = """^\d{6}$""".toRegex()
    /**
     * 11 digits: 1, then 3–9, then nine more.
     */
    val phoneRegex = """^1[3-9]\d{9}$""".toRegex()
    private var userAgent: String? = null
    private var sessionTag: String? = null
    val codeBlockRegex = "```[\\s\\S]*?```".toRegex()
    val inlineCodeRegex = "`[^`\\n]+`".toRegex()
    val blockMathRegex = "\\$\\$[\\s\\S]*?\\$\\$".toRegex()
    /**
     * A single $ that is neither escaped nor part of $$, with a non-empty body on one line, e.g.
     * "$x+1$".
     */
    val inlineMathRegex = "(?<!\\\\)\\$(?!\\$)([^\\n$]+?)(?<!\\\\)\\$(?!\\$)".toRegex()

    /**
     * Rounds half up: 16 dp at density 2.625 is 42.0, plus 0.5 gives 42.
     */
    fun dpToPx(dp: Float): Int { return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt() }

    // ========================================================================
    // 抽取的通用方法：用于存储占位符并返回替换文本
    // ========================================================================
    fun addPlaceholder(buffer: ArrayList<String>, content: String): String {
        val index = buffer.size
        buffer.add(content)
        return "\uE000$index\uE001"
    }

    fun renderMarkdown(content: String?): String {
        // The literal text "null" is treated as no content.
        if (content == null || content == "null") return ""

        // --- 预处理 ---
        // 匹配表头行（以 | 开头和结尾）及紧随其后的分隔行开头
        val sepRegex = Regex(
            "(?m)^(\\|.+\\|)\\R(\\|[-+]+)",
        )


        // 在表头行前补一个换行，使表格与前文分开
        // $1 = 表头行
        // $2 = 分隔行开头
        val processedContent = sepRegex.replace(content, "\n$1\n$2")
        // --- 预处理结束 ---
        // --- 核心优化 1：首先判断是否含有 $ ---
        // 如果不包含 $ 符号，直接跳过所有占位符处理逻辑，返回原文
        if (!processedContent.contains('$')) {
            // Without $, code and inline code are returned unchanged.
            return processedContent
        }
        // 1. 定义一个临时的列表，用来存放被抠出来的公式和代码
        val buffer = ArrayList<String>()

        // --- 第一步：抠代码块 ```...``` ---
        var temp = processedContent.replace(codeBlockRegex,PlaceholderReplacer(buffer, 0))

        // --- 第二步：抠行内代码 `...` ---
        temp =temp.replace(inlineCodeRegex,PlaceholderReplacer(buffer, 1))

        // --- 第三步：抠块级公式 $$...$$ ---
        // $$ 优先级高于 $，所以要在单 $ 之前处理
        temp =temp.replace(blockMathRegex,PlaceholderReplacer(buffer, 2))

        // --- 第四步：行内公式 $...$ 转为 $$...$$ ---
        // 注意：Regex会自动排除 \$ 转义和 $$
        temp =temp.replace(inlineMathRegex) { "\$\$${it.groupValues[1]}\$\$" }

        // 4.3 全部还原
        for (i in buffer.indices.reversed()) {
            // Highest index first. A later match, such as $$...$$ spanning a code span, can hold
            // an earlier token, which the lower index then restores.
            temp = temp.replace("\uE000$i\uE001", buffer[i])
        }

        return temp
    }
    fun extractCitationIndices(content: String): List<Int> {
        // Numbers come back in order of appearance, with duplicates kept. Digits beyond Int range
        // are skipped.
        return """\[citation:(\d+)\]""".toRegex()
            .findAll(content)
            .mapNotNull { it.groups[1]?.value?.toIntOrNull() }.toList()
    }

    fun replaceCitations(
        text: String,
        aiCreateTime: String?,
        refsItems: List<RefsItem>
    ): String {
        // 1. 对所有类型的链接 [text](url) 进行普通 URL 编码
        val encodedAllLinks = text.replace(Regex("""\[(.*?)]\(.*?\)""")) { matchResult ->
            val url = matchResult.value.substringAfter("(").substringBeforeLast(")")
            // The URL runs from the first "(" to the last ")" of the match. Spaces become %20
            // instead of +.
            val encodedUrl = URLEncoder.encode(url, "UTF-8").replace("+", "%20")
            "[${matchResult.groupValues[1]}]($encodedUrl)"
        }

        // 2. 替换无编号的文件引用
        val replacedEmpty = encodedAllLinks.replace(Regex("""\[\s*?citation\s*?:\s*?[^\]]*?]""")) { matchResult ->
            if (Regex("""\[citation:\d+]""").matches(matchResult.value)) matchResult.value else "[暂无引用文件]()"
        }

        // 3. 替换有编号的文件引用
        val replacedCitations = replacedEmpty.replace(Regex("""\[citation:(\d+)\]""")) { matchResult ->
            val index = matchResult.groupValues[1].toIntOrNull()
            // The parsed number is compared with each item's index, so "citation:01" finds index 1.
            val refsItem = refsItems.find { it.index == index }

            // A null aiCreateTime is inserted as the text "null".
            if (refsItem != null) {
                // 对 url 进行二次 URL 编码
                val encodedUrl = URLEncoder.encode(refsItem.link, "UTF-8").replace("+", "%20")
                "[${refsItem.title}](DorraVex://reference/?index=$index&url=$encodedUrl&aiCreateTime=$aiCreateTime)"
            } else {
                // 如果 id 不在列表中，返回原文或者占位符
                "[暂无引用文件]()"
            }
        }

        return replacedCitations
    }

    /**
     * 获取设备唯一标识
     */
    fun getDeviceUuid(): String {
        // Logged-in users get "". Otherwise a random UUID is created once and reused from MMKV.
        if (!isLoggedIn()) {
            val mmkv = MMKV.mmkvWithID("uuid")
            var uuid = mmkv.decodeString("uuid")
            if (uuid.isNullOrEmpty()) {
                uuid = UUID.randomUUID().toString()
                mmkv.encode("uuid", uuid)
            }
            return uuid
        }
        return ""
    }

    /**
     * 获取 User-Agent
     */
    @Synchronized
    fun getUserAgent(): String {
        // Built once and cached. @Synchronized keeps concurrent first calls from building it
        // twice.
        if (userAgent == null) {
            userAgent = "dorravexCN/2.3.1" +
                    " (Linux; Android " +
                    "${Build.VERSION.RELEASE}; " +
                    "${Build.MANUFACTURER} " +
                    "${Build.MODEL}; " +
                    "${Build.FINGERPRINT};)"
        }
        return userAgent ?: ""
    }

    /**
     * 安全设置 EditText 内容
     */
    fun EditText.setTextSafely(text: String) {
        val editable = Editable.Factory.getInstance().newEditable(text)
        setText(editable)
    }

    /**
     * 给 EditText 添加防抖验证监听器
     * @param validation 验证回调
     */
    fun EditText.addDebouncedValidation(
        handler: Handler,
        validation: (isValid: Boolean) -> Unit
    ) {
        // Each field gets its own ref, so debouncing is per EditText.
        val pendingRunnable = Ref.ObjectRef<Runnable?>()
        addTextChangedListener(DebouncedTextWatcher(pendingRunnable, handler, validation))
    }

    fun TextView.getStringResource(resId: Int): String {
        return context.getString(resId)
    }

    fun View.hideKeyboard(){
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * 判断用户是否已登录
     */
    /** Raises an in-app notice with [text] for about [durationMs]. */
    fun raiseInfo(text: String, durationMs: Int) = ai.dorravex.app.utils.AppLogger.dialog(ai.dorravex.app.MyApplication.instance, text, durationMs)

    fun isLoggedIn(): Boolean {
        // Logged in means a refreshToken key exists; its validity is not checked.
        return MMKV.mmkvWithID("token").decodeString("refreshToken") != null
    }

    /** The signed-in user's id, as the user info stores it ("user_id" in the "token" store). */
    fun getUserId(): String? = MMKV.mmkvWithID("token").decodeString("user_id", null)

    /**
     * 校验邮箱格式
     */
    fun isValidEmail(email: String?): Boolean {
        if (email == null) return false
        val regex = Regex("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9._-]+(\\.[a-zA-Z0-9_-]+)+$")
        return regex.matches(email)
    }
}
