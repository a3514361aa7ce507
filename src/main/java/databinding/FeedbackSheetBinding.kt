package databinding

import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/**
 * Binding of the answer-feedback sheet (dialog_feedback, layout 2131492930): submit, four options, text, close.
 */
class FeedbackSheetBinding(
    val root: ConstraintLayout, val submitButton: MaterialButton, val optionOne: CheckedTextView, val optionTwo: CheckedTextView,
    val optionThree: CheckedTextView, val optionFour: CheckedTextView, val contentInput: EditText, val closeIcon: ImageView,
)
