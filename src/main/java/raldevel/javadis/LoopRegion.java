package raldevel.javadis;

/**
 * Marks a loop region of the flow graph. It has no methods.
 */
interface LoopRegion {
}
