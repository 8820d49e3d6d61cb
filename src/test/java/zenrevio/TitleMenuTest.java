package zenrevio;

import static org.junit.Assert.assertEquals;
import static zenrevio.GameHarness.*;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void startShowsTitleMenu() {
        start();
        waitFor("GameCanvas", "scene", 1);
        waitFor("GameCanvas", "pendingState", 1);
        press(SELECT);
        assertEquals(2, num("GameCanvas", "pendingState"));
        assertEquals(0, num("GameScreen", "selectedIndex"));
    }
}
