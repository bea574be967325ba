// Stand-in for the struct codec library (package codec), written from the app's callers in app.push:
// the base class of the push protocol's tagged binary structs.
package codec;

/**
 * Base of every struct message. A struct writes each of its fields under a numeric tag
 * ({@link #writeTo}), reads them back by tag ({@link #readFrom}) and prints them ({@link #display}).
 * Subclasses implement Cloneable themselves.
 */
public abstract class Struct {

    public abstract void writeTo(StructWriter writer);

    public abstract void readFrom(StructReader reader);

    public abstract void display(StringBuilder sb, int level);
}
