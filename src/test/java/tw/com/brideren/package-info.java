/**
 * Every test runs with native graphics, so that all share one Robolectric sandbox, and so one
 * stand-in server and one device network (Host).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package tw.com.brideren;

import org.robolectric.annotation.GraphicsMode;
