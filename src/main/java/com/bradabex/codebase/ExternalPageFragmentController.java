/*
 * Reuses the embedded page screen unchanged, adding no behavior of its own.
 */
package com.bradabex.codebase;

public class ExternalPageFragmentController extends EmbeddedPageFragmentController {

}
