// Stand-in for Minecraft's net.minecraft.util.ProblemReporter.
package net.minecraft.util;

/** Where save and load problems go; the stand-in drops them. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
