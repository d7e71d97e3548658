package elementx.bottomsheet

/** Where the player sheet is: collapsed to its peek, expanded, moving by itself or being dragged. */
enum class BottomSheetState {
    STATE_COLLAPSED,
    STATE_EXPANDED,
    STATE_SETTLING,
    STATE_DRAGGING
}
