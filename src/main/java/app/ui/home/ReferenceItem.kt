package app.ui.home

/** A row of the reference sheet (ReferenceDialogAdapter); each kind of row is a subclass. */
abstract class ReferenceItem
