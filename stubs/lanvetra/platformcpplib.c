/*
 * Stand-in for libplatformcpplib, the receipt SDK's native platform layer: Platform's static block
 * loads it; none of its functions is reached from the app (Platform.setContext only keeps the
 * context), so it holds none. The pom builds it into target/native beside cppsdklib.
 */
