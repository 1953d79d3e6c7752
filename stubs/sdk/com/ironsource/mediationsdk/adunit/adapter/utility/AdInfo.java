// Stand-in for ironSource's AdInfo: the (empty) ad description the stand-in IronSource passes to
// its listeners.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
