package home

/** A tapped Markdown link of the form "id:number:menu" (DelegatingCallbacks 6). */
class LinkClickEvent(val id: String, val number: Int, val menu: Int)
