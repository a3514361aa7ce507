package analytics

import app.exposure.ExposureCheckRunnable
import java.util.UUID

/**
 * Класс для хранения состояния отслеживаемого View.
 * @param isExposed true, если View уже был отправлен в аналитику (чтобы не дублировать событие).
 */
data class ExposureData(
    val properties: Map<String, String>?,
    val action: (() -> Unit)?,
    val customDuration: Long?, // null если используем стандартный
    val customRepeated: Boolean?,
    // traceId генерируется сразу; остальные поля заполняются позже, поэтому по умолчанию 0/false/null
    val traceId: String = UUID.randomUUID().toString(),
    var startTime: Long = 0,
    var isExposed: Boolean = false,
    var runnable: ExposureCheckRunnable? = null
)
