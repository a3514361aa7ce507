/*
 * Enumerates the three ways a flow can finish: completed, cancelled or exited.
 */
package ai.dorravex.app.flow

/** 流程结束状态 */
enum class FlowEndState {
    COMPLETED,
    CANCELLED,
    EXIT
}
