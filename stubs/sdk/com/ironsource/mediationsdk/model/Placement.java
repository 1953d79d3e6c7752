// Stand-in for ironSource's Placement: the (empty) placement the stand-in IronSource passes with
// a reward.
package com.ironsource.mediationsdk.model;

public class Placement {
}
