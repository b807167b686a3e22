package alrera.photogallery.viewPagerEffect;

/**
 * The viewer's page transitions; MagicTransformer gives the transformer of each.
 */
public enum TransitionEffect {
    SlowBackground,
    Zoom,
    ZoomStack,
    Cube,
    Depth,
    Fade
}
