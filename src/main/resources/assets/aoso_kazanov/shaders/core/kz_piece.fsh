#version 150

#moj_import <minecraft:dynamictransforms.glsl>

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

// Written by KzGl: edge colour (rgb) and strength (a) in bytes 0-15, piece id in bytes 16-19.
layout(std140) uniform KzPiece {
    vec4 edge;
    float pieceId;
};

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // Sampler1 is the piece map: piece id in red, seam nearness in green.
    vec4 piece = texture(Sampler1, texCoord0);
    if (pieceId >= 0.0 && abs(piece.r * 255.0 - pieceId) > 0.5) {
        discard;
    }
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    color.rgb = mix(color.rgb, edge.rgb, piece.g * edge.a);
    if (color.a < 0.004) {
        discard;
    }
    fragColor = color;
}
