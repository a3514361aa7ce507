package app.ui.home

/** An attachment's kind (≡ ai.dorravex.app.ui.home.HomeFragment.MediaType). */
enum class AttachmentType { IMAGE, PDF }
