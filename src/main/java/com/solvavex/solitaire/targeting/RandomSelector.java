/*
 * Returns true when Math.random(), a value in [0, 1), is at most maxThreshold, so 0.3 selects
 * about 30% of calls and 1 or more always selects.
 */
package com.solvavex.solitaire.targeting;

import net.zenvevik.android.utils.Logger;

//select at random, compare given threshold to selection
// i.e. given 30%, probability = 30%
public class RandomSelector implements ISelection{
    double maxThreshold;

    public RandomSelector(double maxThreshold){
        this.maxThreshold = maxThreshold;
    }
    @Override
    public boolean select() {
        boolean selected;

        double r = Math.random();
        selected = r<=maxThreshold;

        if (selected)
            Logger.d("selected: r = "+r);
        else
            Logger.d("not selected: r = "+r);

        return selected;
    }
}
