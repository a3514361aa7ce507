package app.ui.home

/**
 * An item of the chat list (AIListAdapter); each kind of row is a subclass.
 */
abstract class ListItem
