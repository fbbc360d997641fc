package com.evdedex.lpdatepicker;

import kotlin.Metadata;

// Maps DatePickerMode ordinals to the branch index used by switch statements.
@Metadata(
   mv = {1, 1, 16}
)
public final class RangeModeSwitchMap {
   // Sized by the enum's value count so every ordinal indexes safely; entries left at 0 fall to
   // the default branch of the switch that reads this table.
   public static final int[] $SwitchMap$com$evdedex$lpdatepicker$DatePickerMode = new int[DatePickerMode.values().length];

   static {
      // Only RANGE gets a branch; every other mode reads 0 here.
      $SwitchMap$com$evdedex$lpdatepicker$DatePickerMode[DatePickerMode.RANGE.ordinal()] = 1;
   }
}
