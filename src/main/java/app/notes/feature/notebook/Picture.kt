package app.notes.feature.notebook

/** A picture a note can carry: a drawable resource id. */
class Picture(val resId: Int)
