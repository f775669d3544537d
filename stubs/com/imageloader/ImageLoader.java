// Stand-in for an image loader library: the code only declares a field of this type.
package com.imageloader;

public class ImageLoader {
}
