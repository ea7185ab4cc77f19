package core;

/**
 * Where a pack stands for this user (UgcPackHelper.getPackStatus): first = uploaded (public),
 * second = downloaded, third = uploaded as a private pack.
 */
public class PackStatus {
    public final Boolean first;
    public final Boolean second;
    public final Boolean third;

    public PackStatus(Boolean first, Boolean second, Boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
