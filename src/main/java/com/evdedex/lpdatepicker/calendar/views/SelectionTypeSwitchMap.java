/*
 * Holds one lookup table keyed by CalendarConfig.SelectionType ordinal, sized to the enum and
 * filled once when the class initializes. Constants not assigned below keep Java's default 0.
 */
package com.evdedex.lpdatepicker.calendar.views;

import kotlin.Metadata;
import com.evdedex.lpdatepicker.calendar.model.CalendarConfig;

// Maps CalendarConfig.SelectionType ordinals to the branch index used by switch statements.
@Metadata(
   mv = {1, 1, 16}
)
public final class SelectionTypeSwitchMap {
   public static final int[] $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType = new int[CalendarConfig.SelectionType.values().length];

   static {
      // SINGLE comes first here with 1, while SelectionTypeOrdinalSwitchMap gives it 2. Each table
      // needs its own matching case numbers.
      $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[CalendarConfig.SelectionType.SINGLE.ordinal()] = 1;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[CalendarConfig.SelectionType.FIXED_RANGE.ordinal()] = 2;
      $SwitchMap$com$evdedex$lpdatepicker$calendar$model$CalendarConfig$SelectionType[CalendarConfig.SelectionType.FREE_RANGE.ordinal()] = 3;
   }
}
