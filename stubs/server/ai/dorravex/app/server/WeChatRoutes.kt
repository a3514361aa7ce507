// Stand-in for the red-packet (reward, WeChat openid and cash-out) endpoints at https://api.example, per signed-in user:
// GET /app/reward/get/{taskCode} (the reward balance: 520 for 26_NEW_YEAR), GET
// /service/openid/get (the bound openid, "" when none), POST /openid/get {deviceId, code} (binds the openid that the
// WeChat login code stands for), PUT /app/pay/pre {amount, [inviteeId,] taskCode, deviceId} (a transfer bill waiting for
// the user's confirmation in WeChat, refused without an openid or over the balance) and PUT /app/pay/success {outBillNo,
// transferBillNo, state} (records the reported state; billing is a plain stand-in that answers unpaid: false).
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class Bill(val user: String, val outBillNo: String, val transferBillNo: String, val amount: Int, val taskCode: String) {
    var reportedState: String? = null
}

private val rewards = mapOf("26_NEW_YEAR" to 520)   // nothing is ever paid out (billing answers unpaid)
val openIds = ConcurrentHashMap<String, String>()          // access token -> bound openid
val bills = ConcurrentHashMap<String, Bill>()              // outBillNo -> bill
private val billNumbers = AtomicInteger(7000)

val wechatRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    val body by lazy { Json.parseToJsonElement(r.body).jsonObject }
    fun field(name: String) = body[name]?.jsonPrimitive?.contentOrNull
    when {
        r.method == "GET" && r.path.startsWith("/app/reward/get/") ->
            withUser(r.headers) { JsonPrimitive(rewards[r.path.substringAfterLast('/')] ?: 0) }
        r.method == "GET" && r.path == "/service/openid/get" -> withUser(r.headers) { JsonPrimitive(openIds[it].orEmpty()) }
        r.method == "POST" && r.path == "/openid/get" -> {
            val code = field("code")
            if (code.isNullOrEmpty()) envelope("WX-400", "no WeChat login code")
            else withUser(r.headers) { openIds[it] = "o-" + sha256(code).take(24); JsonNull }
        }
        r.method == "PUT" && r.path == "/app/pay/pre" -> {
            val amount = body["amount"]!!.jsonPrimitive.int
            val task = field("taskCode")!!
            var refusal: String? = null
            val reply = withUser(r.headers) { user ->
                val n = billNumbers.incrementAndGet()
                val bill = Bill(user, "out-$n", "tr-$n", amount, task)
                refusal = when {
                    openIds[user] == null -> "no openid bound"
                    amount <= 0 || amount > (rewards[task] ?: 0) -> "amount $amount is over the balance"
                    else -> null
                }
                if (refusal != null) JsonNull else {
                    bills[bill.outBillNo] = bill
                    buildJsonObject {
                        put("outBillNo", bill.outBillNo); put("transferBillNo", bill.transferBillNo)
                        put("createTime", java.time.Instant.now().toString()); put("state", "WAIT_USER_CONFIRM")
                        put("packageInfo", "pkg_" + sha256(bill.transferBillNo + openIds[user]).take(32))
                    }
                }
            }
            refusal?.let { envelope("PAY-400", it) } ?: reply
        }
        r.method == "PUT" && r.path == "/app/pay/success" -> withUser(r.headers) { user ->
            val bill = bills[field("outBillNo")]?.takeIf { it.user == user && it.transferBillNo == field("transferBillNo") }
            bill?.reportedState = field("state")
            JsonPrimitive(false)
        }
        else -> null
    }
}
