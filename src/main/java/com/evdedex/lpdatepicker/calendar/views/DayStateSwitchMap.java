/*
 * Holds two lookup tables keyed by DayView.DayState ordinal, each sized to the enum and filled
 * once when the class initializes. The first gives the seven states listed below the case numbers
 * 1 to 7, while the second numbers only START_END_SAME, START and END.
 */
package com.evdedex.lpdatepicker.calendar.views;

import kotlin.Metadata;

// Maps DayView.DayState ordinals to the branch indices used by two different switch statements.
@Metadata(
   mv = {1, 1, 16}
)
public final class DayStateSwitchMap {
   public static final int[] $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState = new int[DayView.DayState.values().length];
   // Declared without a value, so the static block must assign it exactly once. Any state it
   // skips, such as HIDDEN, reads as Java's default 0.
   public static final int[] $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState$;

   static {
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[DayView.DayState.START.ordinal()] = 1;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[DayView.DayState.END.ordinal()] = 2;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[DayView.DayState.START_END_SAME.ordinal()] = 3;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[DayView.DayState.HIDDEN.ordinal()] = 4;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[DayView.DayState.SELECTABLE.ordinal()] = 5;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[DayView.DayState.DISABLE.ordinal()] = 6;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState[DayView.DayState.MIDDLE.ordinal()] = 7;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState$ = new int[DayView.DayState.values().length];
      // The same states get different numbers than in the first table: START is 2 here but 1
      // above, and START_END_SAME is 1 here but 3 above. A case number from one table can't be
      // matched against the other.
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState$[DayView.DayState.START_END_SAME.ordinal()] = 1;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState$[DayView.DayState.START.ordinal()] = 2;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$DayView$DayState$[DayView.DayState.END.ordinal()] = 3;
   }
}
