package com.midadex.itl.util;

/**
 * Simplified stopwatch for measuring elapsed time.
 */
public class Stopwatch
{
   private Long mStartTime = null;
   private Long mEndTime = null;

   public Stopwatch()
   {
      // Timing starts at construction and uses wall-clock milliseconds, so system clock changes
      // skew the results.
      mStartTime = System.currentTimeMillis();
   }

   public void stop()
   {
      // A later call overwrites the end time.
      mEndTime = System.currentTimeMillis();
   }

   public Long getEndTime()
   {
      return mEndTime;
   }

   public Long getStartTime()
   {
      return mStartTime;
   }

   /**
    * Get the amount of time elapsed since this timer was created, up to the stop time if stopped.
    */
   public long getTimeSoFar()
   {
      if (mEndTime == null)
      {
         return System.currentTimeMillis() - mStartTime;
      }
      else
      {
         return mEndTime - mStartTime;
      }
   }

   public long getTotalTime()
   {
      // Requires stop() first; before that, unboxing the null end time throws
      // NullPointerException.
      return mEndTime - mStartTime;
   }
}
