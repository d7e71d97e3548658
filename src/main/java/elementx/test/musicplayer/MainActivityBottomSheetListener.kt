package elementx.test.musicplayer

import elementx.bottomsheet.BottomSheetLayout

/** Lets the player sheet reach the activity's views while it moves. */
class MainActivityBottomSheetListener(val activity: MainActivity) : BottomSheetLayout.BottomSheetEventListener
