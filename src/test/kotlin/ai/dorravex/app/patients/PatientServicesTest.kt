/*
 * Calls the patient, service-card and deep-research endpoints through the app's NetworkClient,
 * with its request and response data classes. Each test gets a new server whose PatientRoutes
 * state it seeds beforehand or reads back afterwards. The patient test pages, searches, reads and
 * saves patients. The service-card test takes an alert from shown to closed. The last test starts
 * MainActivity signed in and waits until HomeFragment's view model holds the samples the server
 * returned.
 */
package ai.dorravex.app.patients

import ai.dorravex.app.MainActivity
import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.signIn
import ai.dorravex.app.ui.home.HomeFragment
import ai.dorravex.app.ui.home.NaviFragment
import ai.dorravex.app.server.PatientRoutes
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.startStandIn
import api.BaseResponse
import api.DataResponse
import app.data.model.PatientInfoData
import app.data.model.PatientListRequest
import app.data.model.PatientListResponse
import app.data.model.SavePatientFromChatRequest
import app.ui.home.AlertCloseParams
import app.ui.home.BriefHistoryParams
import app.ui.home.DeepResearchSampleData
import app.ui.home.DeepResearchSampleQuestion
import app.ui.home.ExperienceFeedbackParams
import app.ui.home.ServiceMsgInfo
import app.ui.home.ServiceMsgTypeData
import app.ui.home.SharedState
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The patients', service cards' and deep research's requests and replies, through the app's client and its data
 * classes, against the stand-in (PatientRoutes); and the one part of them that the program runs from its start: a
 * signed-in start loads the deep-research samples.
 * (Nothing in the program opens the patient picker, the patient card, the save-from-chat dialog, the service card or
 * the deep-research examples: see the README.)
 */
@RunWith(RobolectricTestRunner::class)
class PatientServicesTest {
    private lateinit var server: StandInServer
    private val client get() = MyApplication.instance.networkClient
    /**
     * The DataResponse envelope around one page of patients.
     */
    private val page = DataResponse.serializer(PatientListResponse.serializer())

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Posts a page request with a page size of 20 and a name filter; getOrThrow makes any failed
     * request fail the test.
     */
    private fun list(pageNum: Int, name: String) = runBlocking {
        client.post("https://api.example/medseekcn/chat/patient/list", PatientListRequest(pageNum, 20, name),
            PatientListRequest.serializer(), page).getOrThrow().data
    }

    @Test
    fun patientsPageSearchInfoBriefHistoryAndSaveFromChat() {
        // Adds 23 patients, 患者0 to 患者22. For patient i, sex is i % 2 and age is 30 + i.
        repeat(23) { PatientRoutes.addPatient(server, "患者$it", sex = it % 2, age = 30 + it, disease = "高血压") }
        val first = list(1, "")
        assertEquals(20, first.list.size); assertTrue(first.hasNextPage)
        // Page 1 holds 20 patients and page 2 the remaining 3, in the order they were added.
        assertEquals(listOf("患者20", "患者21", "患者22"), list(2, "").list.map { it.userName })
        // The filter "患者1" matches 患者1 and 患者10 to 患者19, so its first three results are 患者1, 患者10
        // and 患者11.
        assertEquals(listOf("患者1", "患者10", "患者11"), list(1, "患者1").list.take(3).map { it.userName })

        // Index 3 of the first page is 患者3.
        val id = first.list[3].patientId!!
        val info = runBlocking { client.get("https://api.example/chat/patient/info?patientId=$id",
            DataResponse.serializer(PatientInfoData.serializer())) }.getOrThrow().data
        // For 患者3, sex is 3 % 2 = 1 and age is 30 + 3 = 33.
        assertEquals(PatientInfoData("患者3", 1, 33, "高血压", 0), info)
        runBlocking { client.post("https://api.example/medseekcn/chat/patient/briefHistory", BriefHistoryParams(id),
            BriefHistoryParams.serializer(), BaseResponse.serializer()) }.getOrThrow()
        // The server records each patient id it is asked a brief history for.
        assertEquals(listOf(id), PatientRoutes.of(server).briefHistories)

        // Each call sends the same request, for conversation 77.
        val save = { runBlocking { client.post("https://api.clinic.example/appcn/chat/patient/saveFromChat",
            SavePatientFromChatRequest("张三", 77L), SavePatientFromChatRequest.serializer(), BaseResponse.serializer()) } }
        assertTrue(save().isSuccess)
        // A second save of the same conversation fails, and the server's message becomes the
        // exception's message.
        assertEquals("该对话已保存为患者", save().exceptionOrNull()!!.message)
        // The saved patient appears in the list when searched by "张".
        assertEquals(listOf("张三"), list(1, "张").list.map { it.userName })
    }

    @Test
    fun serviceCardFeedbackAndAlertClose() {
        val state = PatientRoutes.of(server)
        // The alert endpoint returns whatever alertType the state holds.
        state.alertType = "FEEDBACK"
        state.serviceInfo = Json.parseToJsonElement("""{"FEEDBACK":{"title":"体验如何","feelings":[{"desc":"满意",
            "checked":"c.png","unchecked":"u.png"}],"placeHolderTip":"说说建议"},"HIGH_FREQ":{"title":"常用"}}""").jsonObject
        // Reads the current alert type from the envelope's data.
        val alert = { runBlocking { client.get("https://api.example/medseekcn/alert?taskCode=26_POINT",
            DataResponse.serializer(ServiceMsgTypeData.serializer())) }.getOrThrow().data.alertType }
        assertEquals("FEEDBACK", alert())
        // The config is bare JSON (no envelope), as the app reads it.
        val info = runBlocking { client.get("https://config.example/prd/dorravex_service_info", ServiceMsgInfo.serializer()) }.getOrThrow()
        assertEquals("满意", info.feedback!!.feelings.single().desc)
        assertEquals("常用", info.highFreq!!.title)

        runBlocking { client.post("https://api.example/medseekcn/chat/experience-feedback", ExperienceFeedbackParams("满意", "很好"),
            ExperienceFeedbackParams.serializer(), BaseResponse.serializer()) }.getOrThrow()
        // The recorded suggestion is a JSON string, whose toString keeps its quotes, so they are
        // trimmed.
        assertEquals("很好", state.feedback.single()["suggestion"].toString().trim('"'))
        runBlocking { client.put("https://api.example/medseekcn/alert/close", AlertCloseParams("FEEDBACK"),
            AlertCloseParams.serializer(), BaseResponse.serializer()) }.getOrThrow()
        // After the close, the alert endpoint no longer returns a type.
        assertEquals(null, alert())

    }

    @Test
    fun aSignedInStartLoadsTheDeepResearchSamples() {
        // Seeds the samples the server returns for deep research.
        PatientRoutes.of(server).samples = Json.parseToJsonElement("""{"desc":"深度研究示例","questionList":[{"id":3,"text":"糖尿病新药"}]}""").jsonObject
        signIn(); consentGiven()
        SharedState.enabled = false   // the server's state is loaded on the first reload of the process only
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        // server.await repeats its lambda until the lambda gives a non-null value, then returns
        // that value; here the value is the home tab's fragment once it exists.
        val home = server.await { shell.childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull() }
        // repository becomes the parsed samples once the signed-in start has loaded them.
        val samples = server.await { home.viewModel.repository }
        assertEquals(DeepResearchSampleData("深度研究示例", listOf(DeepResearchSampleQuestion(3, "糖尿病新药"))), samples)
    }
}
