package ai.dorravex.app.ui.settings

import H0.y_2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import a.b_2
import ai.dorravex.app.R
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.FragmentClickListener
import bindings.ContactUsBinding
import bindings.MarkdownWebViewBinding
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import settings.Language
import settings.LanguageCode
import settings.LanguagesAdapter
import settings.LanguagesFragmentArgs

class LanguagesFragment : y_2() {
    private val navArgs by navArgs<LanguagesFragmentArgs>()
    private var _binding: MarkdownWebViewBinding? = null
    private val binding get() = _binding!!

    override fun B(savedInstanceState: Bundle?) {
        super.B(savedInstanceState)
        // This is paired with the n(this) call in D, and both must use the same instance.
        EventBus.getDefault().register(this)
    }

    override fun C(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492937, container, false)
        // 逐个查找布局中的必需视图，缺失时抛出异常
        var missingId = 2131296351
        val titleBarView = b_2.l(2131296351, view)
        if (titleBarView != null) {
            val titleBar = ContactUsBinding.bind(titleBarView)
            // Unlike the other lookups, missingId changes only after this one fails. The reported
            // ID is the same either way.
            val recyclerView = b_2.l(2131296895, view) as RecyclerView?
            if (recyclerView != null) {
                val root = view as LinearLayout
                _binding = MarkdownWebViewBinding(root, titleBar, recyclerView, 20)
                return root
            }
            missingId = 2131296895
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun D() {
        super.D()
        EventBus.getDefault().unregister(this)
    }

    override fun E() {
        super.E()
        _binding = null
    }

    override fun O(view: View, savedInstanceState: Bundle?) {
        ((binding.titleBar as ContactUsBinding).textView as TextView).text = q(R.string.languages)
        ((binding.titleBar as ContactUsBinding).button as ImageView).setOnClickListener(FragmentClickListener(15, this))

        val recyclerView = binding.recyclerView as RecyclerView
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        // The RecyclerView's own size does not depend on its item count, so item changes need no
        // relayout of the list itself.
        recyclerView.setHasFixedSize(true)

        val resources = p()
        val languages = resources.getStringArray(R.array.languages_text_array)
        val languageCodes = resources.getStringArray(R.array.languages_code_array)
        // 初始化数据列表
        val languageList = languages.mapIndexed { index, language ->
            val code = if (index in languageCodes.indices) languageCodes[index] else ""
            Language(language, code)
        }

        val languagesAdapter = LanguagesAdapter(languageList, navArgs.conversationState)
        recyclerView.adapter = languagesAdapter

    }

    /**
     * ThreadMode.MAIN keeps the view update below on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(languageCode: LanguageCode) {
        val locale = Locale.forLanguageTag(languageCode.code)
        // Only a copy of the configuration gets the new locale. newContext serves just to read the
        // title string, and the rest of the fragment keeps its current resources.
        val configuration = Configuration(p().configuration)
        configuration.setLocale(locale)
        val newContext = T().createConfigurationContext(configuration)
        // 更新UI
        val currentBinding = _binding
        // The event may arrive when no view exists, so _binding is checked here; binding would
        // throw.
        if (currentBinding != null) {
            ((currentBinding.titleBar as ContactUsBinding).textView as TextView).text = newContext.getString(R.string.languages)
        }
    }
}
