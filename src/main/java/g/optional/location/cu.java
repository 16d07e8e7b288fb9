package g.optional.location;

/**
 * Receives a permission answer: a() after a grant, b() after a denial.
 */
public interface cu {
    void a();

    void b();
}
