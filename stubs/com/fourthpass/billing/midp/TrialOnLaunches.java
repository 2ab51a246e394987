// Stand-in for the billing component's TrialOnLaunches, which no registry here serves. It is
// empty: PlaneMIDlet only looks it up by name, and its trial check still rests on the record
// store MASAPPEXP.
package com.fourthpass.billing.midp;

public class TrialOnLaunches {
}
