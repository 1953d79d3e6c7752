/*
 * Stand-in for the Parse SDK: callback of a query.
 */
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {

    void done(List<T> objects, ParseException e);
}
