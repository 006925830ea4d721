/*
 * Gives local names to gRPC's checked and unchecked status exceptions.
 */
package rpc

typealias StatusException = io.grpc.StatusException
typealias StatusRuntimeException = io.grpc.StatusRuntimeException
