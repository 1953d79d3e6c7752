package com.solvavex.async;

/**
 * Base of the results handed back by asynchronous requests
 */
public abstract class AsyncResponse {
}
