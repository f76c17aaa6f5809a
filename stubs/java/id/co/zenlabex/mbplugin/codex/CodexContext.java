/*
 * Replacement for the maker's message codec library: the state of one decoding (none is kept).
 */
package id.co.zenlabex.mbplugin.codex;

public class CodexContext {
}
