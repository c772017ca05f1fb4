package rpg.extend.gLogo;

/**
 * What a logo animation is shown for. The screen that shows it polls
 * {@link LogoAnimation#isFinished()}, so no call back is needed.
 */
public interface LogoListener {
}
