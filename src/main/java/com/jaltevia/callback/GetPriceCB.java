/*
 * Declares no methods, so an implementer needs nothing and receives no results.
 */
package com.jaltevia.callback;

public interface GetPriceCB {
}
