// Stand-in for Minecraft's net.minecraft.client.input.CharacterEvent.
package net.minecraft.client.input;

/** A typed character. */
public record CharacterEvent(int codepoint, int modifiers) {
    /** Host. */
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }

    /** Printable and not the section sign or DEL. */
    public boolean isAllowedChatCharacter() {
        return codepoint >= 32 && codepoint != 127 && codepoint != 167;
    }
}
