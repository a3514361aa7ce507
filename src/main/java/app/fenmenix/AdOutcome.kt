package app.fenmenix

/** What a startup step ends with; [ConsentException] stops the chain. */
sealed class AdOutcome {
    object Skipped : AdOutcome()
    object Ignored : AdOutcome()
}

class ConsentException(val msg: String) : AdOutcome()
