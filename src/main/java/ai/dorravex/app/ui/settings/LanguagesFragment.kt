/*
 * Lists the app's languages in a RecyclerView, pairing a name array with a code array by index,
 * and passes the conversation state from navigation arguments to the adapter. The fragment stays
 * registered on the default EventBus from onCreate to onDestroy. When a LanguageCode event arrives
 * on the main thread, only the title is retranslated, using a separate context built for the new
 * locale, while the fragment's own resources stay unchanged.
 */
package ai.dorravex.app.ui.settings

import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import androidx.viewbinding.ViewBindings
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
import app.auth.DispatchingClickListener
import titlebar.TitleBarBinding
import bindings.FragmentLanguagesBinding
import java.util.Locale
import org.greenrobot.eventbus.ThreadMode
import settings.Language
import settings.LanguageCode
import settings.LanguagesAdapter
import settings.LanguagesFragmentArgs

class LanguagesFragment : Fragment() {
    private val navArgs by navArgs<LanguagesFragmentArgs>()
    private var _binding: FragmentLanguagesBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is paired with the unregister call in onDestroy, and both must use the same instance.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492937, container, false)
        // 逐个查找布局中的必需视图，缺失时抛出异常
        var missingId = 2131296351
        // Unlike the other lookups, missingId changes to the list's ID only after that lookup has
        // failed.
        val titleBarView = ViewBindings.findChildViewById<View>(view, 2131296351)
        if (titleBarView != null) {
            val titleBar = TitleBarBinding.bind(titleBarView)
            val recyclerView = ViewBindings.findChildViewById<View>(view, 2131296895) as RecyclerView?
            if (recyclerView != null) {
                val root = view as LinearLayout
                _binding = FragmentLanguagesBinding(root, titleBar, recyclerView)
                return root
            }
            // Set only when the title bar was found but the list was not, so the exception names
            // the list.
            missingId = 2131296895
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because unregistering waits for onDestroy, events can arrive while no view exists;
        // onMessageEvent checks _binding for that case.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleBar.tvTitle.text = getString(R.string.languages)
        binding.titleBar.ivBack.setOnClickListener(DispatchingClickListener(15, this))

        val recyclerView = binding.recyclerView as RecyclerView
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip relaying itself out.
        recyclerView.setHasFixedSize(true)

        val resources = getResources()
        val languages = resources.getStringArray(R.array.languages_text_array)
        // The arrays are paired by index. With five names and four codes, the fifth Language gets
        // an empty code instead of an index error, and extra codes are ignored.
        val languageCodes = resources.getStringArray(R.array.languages_code_array)
        // 初始化数据列表
        val languageList = languages.mapIndexed { index, language ->
            val code = if (index in languageCodes.indices) languageCodes[index] else ""
            Language(code, language)
        }

        // The mapped list is copied into a new ArrayList, so the adapter gets its own mutable
        // list.
        val languagesAdapter = LanguagesAdapter(ArrayList(languageList), navArgs.conversationState)
        recyclerView.adapter = languagesAdapter

    }

    /**
     * Delivered on the main thread, so the view can be updated here even when the event is posted
     * from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(languageCode: LanguageCode) {
        val locale = Locale.forLanguageTag(languageCode.newLanguageCode)
        // Copying the current configuration keeps every setting except the locale and leaves the
        // fragment's own configuration untouched.
        val configuration = Configuration(getResources().configuration)
        configuration.setLocale(locale)
        // Only this derived context resolves strings in the new language; getString on the
        // fragment still uses the old one.
        val newContext = requireContext().createConfigurationContext(configuration)
        // 更新UI
        val currentBinding = _binding
        // Reads _binding directly because an event can arrive after onDestroyView, when binding
        // would throw.
        if (currentBinding != null) {
            currentBinding.titleBar.tvTitle.text = newContext.getString(R.string.languages)
        }
    }
}
