/*
 * Stream listener for characters joining and leaving; both callbacks are no-ops.
 */
package character;

public abstract class CharacterListener {

    public void onCharacterJoined(CharacterState characterState) {
    }

    public void onCharacterLeft() {
    }
}
