/*
 * Holds the owner instruction of a region with its int targets: the owner-only constructor leaves
 * the list null and sets allTargets, and the other starts the list and clears it.
 */
package raldevel.javadis;

class RegionInfo {
    IntList targets;
    boolean allTargets;
    Instruction owner;
    boolean flag;

    public RegionInfo(Instruction owner) {
        this.owner = owner;
        this.targets = null;
        this.allTargets = true;
    }

    public RegionInfo(int target, Instruction owner) {
        this.owner = owner;
        this.targets = new IntList(target);
        this.allTargets = false;
    }

    /**
     * Leaves allTargets as it was, so adding targets to an owner-only region keeps it set.
     */
    public void addTarget(int target) {
        if (targets == null)
            targets = new IntList(target);
        else targets.add(target);
    }

    public Instruction getOwner() {
        return owner;
    }

    public IntList getTargets() {
        return targets;
    }

    public boolean isAllTargets() {
        return allTargets;
    }

    public boolean isOwnedBy(Instruction inst) {
        if (owner == inst)
            return true;
        return false;
    }
}
