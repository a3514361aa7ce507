// Stand-in endpoints of the patients, service cards and deep research on the home screen, over what the
// server holds (PatientRoutes.of(server)): the patient list (POST /medseekcn/chat/patient/list {pageNum, size,
// userName}: the page of the patients whose name holds userName), a patient's info (GET .../chat/patient/info?patientId=),
// its brief history (POST .../chat/patient/briefHistory {patientId}), saving a patient from a chat (POST
// .../chat/patient/saveFromChat {name, msgId}: a new patient, or the one already saved from that message), the
// service-message alert (GET /medseekcn/alert?taskCode=: the alert type held, until it is closed), its closing (PUT
// /medseekcn/alert/close {alertType, taskCode}, or POST /medseekcn/alert {alertType}), the service-message config
// (GET /prd/dorravex_service_info, bare), experience feedback (POST /medseekcn/chat/experience-feedback {feeling,
// suggestion}) and the deep-research samples (GET /prd/sampleData_dorraVex_CN, bare).
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.util.Collections
import java.util.WeakHashMap

object PatientRoutes {
    private val state = Collections.synchronizedMap(WeakHashMap<StandInServer, Patients>())

    class Patients {
        val patients = mutableListOf<JsonObject>()
        val fromMessage = mutableMapOf<Long, String>()          // msgId -> the patient saved from it
        val briefHistories = mutableListOf<String>()            // patient ids whose brief history was asked
        var alertType: String? = null                           // the service-message alert held for 26_POINT
        val closedAlerts = mutableListOf<String>()
        val feedback = mutableListOf<JsonObject>()
        var serviceInfo: JsonObject = buildJsonObject {}
        var samples: JsonObject = buildJsonObject { put("desc", ""); put("questionList", JsonArray(emptyList())) }
    }

    fun of(server: StandInServer): Patients = state.getOrPut(server) { Patients() }

    fun addPatient(server: StandInServer, name: String, sex: Int? = null, age: Int? = null, disease: String? = null): String {
        val p = of(server)
        val id = "p" + (p.patients.size + 1)
        p.patients += buildJsonObject {
            put("patientId", id); put("userName", name); put("sex", sex); put("age", age); put("diseaseName", disease); put("isDelete", 0)
        }
        return id
    }
}

val patientRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    val p = PatientRoutes.of(this)
    val body = if (r.body.isBlank()) buildJsonObject {} else Json.parseToJsonElement(r.body).jsonObject
    fun str(key: String) = body[key]?.jsonPrimitive?.contentOrNull
    fun patient(id: String?) = p.patients.firstOrNull { it["patientId"]?.jsonPrimitive?.content == id }
    when {
        r.method == "POST" && r.path == "/medseekcn/chat/patient/list" -> {
            val pageNum = body["pageNum"]?.jsonPrimitive?.int ?: 1
            val size = body["size"]?.jsonPrimitive?.int ?: 10
            val found = p.patients.filter { it["userName"]!!.jsonPrimitive.content.contains(str("userName").orEmpty()) }
            val page = found.drop((pageNum - 1) * size).take(size)
            val pages = (found.size + size - 1) / size
            envelope("0", "", buildJsonObject {
                put("total", found.size); put("list", JsonArray(page)); put("pageNum", pageNum); put("pageSize", size)
                put("pages", pages); put("hasNextPage", pageNum < pages)
            })
        }
        r.method == "GET" && r.path.endsWith("/chat/patient/info") -> patient(r.query("patientId"))?.let { it ->
            envelope("0", "", buildJsonObject {
                put("name", it["userName"]!!); listOf("sex", "age", "diseaseName", "isDelete").forEach { k -> put(k, it[k]!!) }
            })
        } ?: envelope("PATIENT-404", "no such patient")
        r.method == "POST" && r.path.endsWith("/chat/patient/briefHistory") ->
            if (patient(str("patientId")) == null) envelope("PATIENT-404", "no such patient")
            else { p.briefHistories += str("patientId")!!; envelope("0", "") }
        r.method == "POST" && r.path.endsWith("/chat/patient/saveFromChat") -> {
            val name = str("name")?.trim().orEmpty()
            val msgId = body["msgId"]?.jsonPrimitive?.long ?: 0L
            when {
                name.isEmpty() -> envelope("PATIENT-400", "姓名不能为空")
                msgId in p.fromMessage -> envelope("PATIENT-409", "该对话已保存为患者")
                else -> { p.fromMessage[msgId] = PatientRoutes.addPatient(this, name); envelope("0", "") }
            }
        }
        r.method == "GET" && r.path == "/medseekcn/alert" -> envelope("0", "", buildJsonObject {
            put("certStatus", 0); put("alertType", p.alertType?.takeIf { r.query("taskCode") == "26_POINT" && it !in p.closedAlerts })
        })
        r.method == "PUT" && r.path == "/medseekcn/alert/close" || r.method == "POST" && r.path == "/medseekcn/alert" ->
            if (str("alertType") != p.alertType) envelope("ALERT-404", "no such alert")
            else { p.closedAlerts += str("alertType")!!; envelope("0", "") }
        r.method == "GET" && r.path == "/prd/dorravex_service_info" -> p.serviceInfo
        r.method == "POST" && r.path == "/medseekcn/chat/experience-feedback" ->
            if (str("feeling").isNullOrEmpty()) envelope("FEEDBACK-400", "feeling required")
            else { p.feedback += body; envelope("0", "") }
        r.method == "GET" && r.path == "/prd/sampleData_dorraVex_CN" -> p.samples
        else -> null
    }
}
