/*
 * Holds one lookup table keyed by CalendarConfig.SelectionType ordinal, sized to the enum and
 * filled once when the class initializes. Any constant not assigned below reads as Java's default
 * 0.
 */
package com.evdedex.lpdatepicker.calendar.views;

import kotlin.Metadata;
import com.evdedex.lpdatepicker.calendar.model.CalendarConfig;

// Maps CalendarConfig.SelectionType ordinals to the branch index used by switch statements.
@Metadata(
   mv = {1, 1, 16}
)
public final class SelectionTypeOrdinalSwitchMap {
   public static final int[] $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType = new int[CalendarConfig.SelectionType.values().length];

   static {
      // The numbering differs from SelectionTypeSwitchMap, where FREE_RANGE is 3 rather than 1, so
      // a case number taken from here only means something in this table's order.
      $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[CalendarConfig.SelectionType.FREE_RANGE.ordinal()] = 1;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[CalendarConfig.SelectionType.SINGLE.ordinal()] = 2;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[CalendarConfig.SelectionType.FIXED_RANGE.ordinal()] = 3;
   }
}
