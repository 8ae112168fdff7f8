import java.util.List;
import net.dorlenix.error.Result;
import net.dorlenix.error.Results;

/**
 * The README's example: parses a few strings, one of them bad, and prints what comes back.
 */
public class Example {
    public static void main(String[] args) {
        for (String text : List.of("42", "-7", "forty"))
            System.out.println(text + " -> " + Results.parseInt(text).map(n -> "ok " + n, e -> "error " + e.getMessage()));
        // Every string here parses, so this collects ok; one bad string would make the whole list
        // an error instead.
        Result<List<Integer>, NumberFormatException> all = List.of("1", "2", "3").stream()
                .map(Results::parseInt)
                .collect(Result.toResultList());
        // Prints "all -> [1, 2, 3]", since a Result prints only the value it holds.
        System.out.println("all -> " + all);
    }
}
