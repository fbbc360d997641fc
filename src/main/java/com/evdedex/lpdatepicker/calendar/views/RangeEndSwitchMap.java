package com.evdedex.lpdatepicker.calendar.views;

import kotlin.Metadata;

// Maps RangePosition ordinals to the branch index used by switch statements.
@Metadata(
   mv = {1, 1, 16}
)
public final class RangeEndSwitchMap {
   // An ordinal not set below reads 0, so a position other than START or END goes to the default
   // branch.
   public static final int[] $SwitchMap$com$evdedex$lpdatepicker$calendar$views$RangePosition = new int[RangePosition.values().length];

   static {
      // START takes branch 1 and END branch 2; reordering the enum changes ordinals but not these
      // numbers.
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$RangePosition[RangePosition.START.ordinal()] = 1;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$views$RangePosition[RangePosition.END.ordinal()] = 2;
   }
}
