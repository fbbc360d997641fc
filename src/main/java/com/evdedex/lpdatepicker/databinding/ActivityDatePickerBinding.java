/*
 * Gives typed access to the 21 child views of the activity_date_picker layout plus its root. The
 * inflate methods build the view tree and pass its root to bind, which looks up each child by ID
 * in a fixed order and stops at the first one it can't find. A binding is only built once every
 * lookup succeeds, so no public view field is ever null. All fields are final, so the instance
 * never changes after construction.
 */
package com.evdedex.lpdatepicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.evdedex.lpdatepicker.R;
import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView;
import com.evdedex.lpdatepicker.ui.CustomButton;
import com.evdedex.lpdatepicker.ui.CustomTextView;

/**
 * The only way to get an instance is through inflate or bind, since the constructor is private.
 */
public final class ActivityDatePickerBinding {
   /**
    * The public view fields are assigned once by the constructor and hold the non-null results of
    * the lookups in bind.
    */
   public final ConstraintLayout bottomWrapper;
   public final CustomButton btnConfirm;
   public final LPDateRangeCalendarView calendar;
   public final ConstraintLayout clMonth;
   public final ConstraintLayout clYear;
   public final ConstraintLayout datesWrapper;
   public final View divider;
   public final View divider2;
   public final Guideline guideline;
   public final ImageView imgArrow;
   public final ImageView imgClose;
   public final ImageView imgMonthArrow;
   public final ImageView imgYearArrow;
   /**
    * Kept private and exposed only through getRoot, typed as ConstraintLayout because bind casts
    * the root to that type.
    */
   private final ConstraintLayout rootView;
   public final Spinner spMonth;
   public final Spinner spYear;
   public final CustomTextView tvEndDate;
   public final CustomTextView tvEndDayOfWeek;
   public final CustomTextView tvHeader;
   public final CustomTextView tvStartDate;
   public final CustomTextView tvStartDayOfWeek;
   public final Guideline verticalGuideline;

   /**
    * Takes each view already found by bind and stores it unchanged, with no checks of its own.
    */
   private ActivityDatePickerBinding(ConstraintLayout rootView, ConstraintLayout bottomWrapper, CustomButton btnConfirm, LPDateRangeCalendarView calendar, ConstraintLayout clMonth, ConstraintLayout clYear, ConstraintLayout datesWrapper, View divider, View divider2, Guideline guideline, ImageView imgArrow, ImageView imgClose, ImageView imgMonthArrow, ImageView imgYearArrow, Spinner spMonth, Spinner spYear, CustomTextView tvEndDate, CustomTextView tvEndDayOfWeek, CustomTextView tvHeader, CustomTextView tvStartDate, CustomTextView tvStartDayOfWeek, Guideline verticalGuideline) {
      this.rootView = rootView;
      this.bottomWrapper = bottomWrapper;
      this.btnConfirm = btnConfirm;
      this.calendar = calendar;
      this.clMonth = clMonth;
      this.clYear = clYear;
      this.datesWrapper = datesWrapper;
      this.divider = divider;
      this.divider2 = divider2;
      this.guideline = guideline;
      this.imgArrow = imgArrow;
      this.imgClose = imgClose;
      this.imgMonthArrow = imgMonthArrow;
      this.imgYearArrow = imgYearArrow;
      this.spMonth = spMonth;
      this.spYear = spYear;
      this.tvEndDate = tvEndDate;
      this.tvEndDayOfWeek = tvEndDayOfWeek;
      this.tvHeader = tvHeader;
      this.tvStartDate = tvStartDate;
      this.tvStartDayOfWeek = tvStartDayOfWeek;
      this.verticalGuideline = verticalGuideline;
   }

   /**
    * Inflates with no parent and without attaching. The layout root then gets no layout parameters
    * from a parent.
    */
   public static ActivityDatePickerBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   /**
    * When attachToParent is true, parent must not be null, because it is used directly to add the
    * new root.
    */
   public static ActivityDatePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Always inflates with attach set to false, so inflate returns the layout root itself rather
      // than the parent, which bind needs as its starting point. Attaching is then done by hand on
      // the next lines.
      View root = inflater.inflate(R.layout.activity_date_picker, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      // Binding happens after any attach, so a missing view throws only after the root has already
      // been added to parent.
      return bind(root);
   }

   /**
    * Looks up each required view under rootView in a fixed order, from bottomWrapper to
    * verticalGuideline, and builds the binding only when all 21 are found. The rootView itself
    * must be a ConstraintLayout, or the cast at construction throws ClassCastException.
    */
   public static ActivityDatePickerBinding bind(View rootView) {
      // id always holds the ID of the view most recently looked up, so when a lookup returns null
      // and control falls out of the nested checks, id names the missing view.
      int id = R.id.bottomWrapper;
      ConstraintLayout bottomWrapper = (ConstraintLayout)rootView.findViewById(id);
      if (bottomWrapper != null) {
         id = R.id.btnConfirm;
         CustomButton btnConfirm = (CustomButton)rootView.findViewById(id);
         if (btnConfirm != null) {
            id = R.id.calendar;
            LPDateRangeCalendarView calendar = (LPDateRangeCalendarView)rootView.findViewById(id);
            if (calendar != null) {
               id = R.id.clMonth;
               ConstraintLayout clMonth = (ConstraintLayout)rootView.findViewById(id);
               if (clMonth != null) {
                  id = R.id.clYear;
                  ConstraintLayout clYear = (ConstraintLayout)rootView.findViewById(id);
                  if (clYear != null) {
                     id = R.id.datesWrapper;
                     ConstraintLayout datesWrapper = (ConstraintLayout)rootView.findViewById(id);
                     if (datesWrapper != null) {
                        id = R.id.divider;
                        // divider and divider2 are kept as plain View objects, so any view type
                        // with these IDs is accepted without a cast.
                        View divider = rootView.findViewById(id);
                        if (divider != null) {
                           id = R.id.divider2;
                           View divider2 = rootView.findViewById(id);
                           if (divider2 != null) {
                              id = R.id.guideline;
                              Guideline guideline = (Guideline)rootView.findViewById(id);
                              if (guideline != null) {
                                 id = R.id.imgArrow;
                                 ImageView imgArrow = (ImageView)rootView.findViewById(id);
                                 if (imgArrow != null) {
                                    id = R.id.imgClose;
                                    ImageView imgClose = (ImageView)rootView.findViewById(id);
                                    if (imgClose != null) {
                                       id = R.id.imgMonthArrow;
                                       ImageView imgMonthArrow = (ImageView)rootView.findViewById(id);
                                       if (imgMonthArrow != null) {
                                          id = R.id.imgYearArrow;
                                          ImageView imgYearArrow = (ImageView)rootView.findViewById(id);
                                          if (imgYearArrow != null) {
                                             id = R.id.spMonth;
                                             Spinner spMonth = (Spinner)rootView.findViewById(id);
                                             if (spMonth != null) {
                                                id = R.id.spYear;
                                                Spinner spYear = (Spinner)rootView.findViewById(id);
                                                if (spYear != null) {
                                                   id = R.id.tvEndDate;
                                                   CustomTextView tvEndDate = (CustomTextView)rootView.findViewById(id);
                                                   if (tvEndDate != null) {
                                                      id = R.id.tvEndDayOfWeek;
                                                      CustomTextView tvEndDayOfWeek = (CustomTextView)rootView.findViewById(id);
                                                      if (tvEndDayOfWeek != null) {
                                                         id = R.id.tvHeader;
                                                         CustomTextView tvHeader = (CustomTextView)rootView.findViewById(id);
                                                         if (tvHeader != null) {
                                                            id = R.id.tvStartDate;
                                                            CustomTextView tvStartDate = (CustomTextView)rootView.findViewById(id);
                                                            if (tvStartDate != null) {
                                                               id = R.id.tvStartDayOfWeek;
                                                               CustomTextView tvStartDayOfWeek = (CustomTextView)rootView.findViewById(id);
                                                               if (tvStartDayOfWeek != null) {
                                                                  id = R.id.verticalGuideline;
                                                                  Guideline verticalGuideline = (Guideline)rootView.findViewById(id);
                                                                  if (verticalGuideline != null) {
                                                                     // Reached only when every lookup above returned
                                                                     // non-null. If any one fails, every check after it
                                                                     // is skipped.
                                                                     return new ActivityDatePickerBinding((ConstraintLayout)rootView, bottomWrapper, btnConfirm, calendar, clMonth, clYear, datesWrapper, divider, divider2, guideline, imgArrow, imgClose, imgMonthArrow, imgYearArrow, spMonth, spYear, tvEndDate, tvEndDayOfWeek, tvHeader, tvStartDate, tvStartDayOfWeek, verticalGuideline);
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Turns the numeric ID of the first missing view into its resource name for the message. For
      // example, if spYear is absent, every earlier check has passed, id holds R.id.spYear, and
      // the exception names that resource.
      String missingId = rootView.getResources().getResourceName(id);
      // Thrown as NullPointerException rather than returning null, so callers of bind and inflate
      // never receive a partly built binding.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   /**
    * Returns the same root passed to bind, or the one inflated by inflate, even when inflate
    * attached it to a parent.
    */
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
